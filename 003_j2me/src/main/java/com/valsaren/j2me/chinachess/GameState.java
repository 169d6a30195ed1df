/*
 * Holds a mutable record of a game: an int turn value plus a board position and a piece value for
 * each of the red and black sides, read and replaced through plain getters and setters.
 */
package com.valsaren.j2me.chinachess;

public class GameState {

    private int turn;
    private BoardPosition redPlayer;
    private BoardPosition blackPlayer;
    private Piece redPieces;
    private Piece blackPieces;

    /**
     * Stores each argument as given, with no null or range checks; the objects are shared with the
     * caller, not copied.
     */
    public GameState(int turn, BoardPosition redPlayer, BoardPosition blackPlayer,
            Piece redPieces, Piece blackPieces) {
        this.turn = turn;
        this.redPlayer = redPlayer;
        this.blackPlayer = blackPlayer;
        this.redPieces = redPieces;
        this.blackPieces = blackPieces;
    }

    public Piece getBlackPieces() {
        return blackPieces;
    }

    public BoardPosition getBlackPlayer() {
        return blackPlayer;
    }

    public int getTurn() {
        return turn;
    }

    public Piece getRedPieces() {
        return redPieces;
    }

    public BoardPosition getRedPlayer() {
        return redPlayer;
    }

    public void setBlackPieces(Piece blackPieces) {
        this.blackPieces = blackPieces;
    }

    public void setBlackPlayer(BoardPosition blackPlayer) {
        this.blackPlayer = blackPlayer;
    }

    /**
     * Any int is accepted, since the class gives the turn value no range or meaning.
     */
    public void setTurn(int turn) {
        this.turn = turn;
    }

    public void setRedPieces(Piece redPieces) {
        this.redPieces = redPieces;
    }

    public void setRedPlayer(BoardPosition redPlayer) {
        this.redPlayer = redPlayer;
    }

}
