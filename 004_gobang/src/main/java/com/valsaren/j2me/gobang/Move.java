/*
 * Value holder for one stone: board column and row, its screen pixel position, and a score and
 * weight that start at NO_MOVE (-1) until a caller sets them. Only getters and setters follow, and
 * no field is checked against the board size.
 */
package com.valsaren.j2me.gobang;

public class Move {
    private int screenX;
    private int screenY;
    private byte score;
    private byte col;
    private byte row;
    /**
     * Weight is an int, while score must fit a byte (-128..127).
     */
    private int weight;

    public Move(byte col, byte row, int screenX, int screenY) {
        this.col = col;
        this.row = row;
        this.screenX = screenX;
        this.screenY = screenY;
        this.score = GameConstants.NO_MOVE;
        this.weight = GameConstants.NO_MOVE;
    }

    public int getScreenX() {
        return screenX;
    }

    public int getScreenY() {
        return screenY;
    }

    public byte getScore() {
        return score;
    }

    public byte getCol() {
        return col;
    }

    public byte getRow() {
        return row;
    }

    public int getWeight() {
        return weight;
    }

    public void setScreenX(int x) {
        screenX = x;
    }

    public void setScreenY(int y) {
        screenY = y;
    }

    public void setScore(byte score) {
        this.score = score;
    }

    public void setCol(byte col) {
        this.col = col;
    }

    public void setRow(byte row) {
        this.row = row;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
