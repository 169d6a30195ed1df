package com.valsaren.j2me.chinachess;

/**
   棋盘位置
 */
public class BoardPosition {
    /**
     * A board cell with a type value and step number. The constructor leaves piece unset, so it is
     * null until setPiece.
     */
    private int value;       // 位置上的类型值
    private int order;           // 步数
    private Piece piece;    // 位置上的棋子
    private byte column;         // 列坐标
    private byte row;            // 行坐标

    /**
     * 创建一个新的棋盘位置对象
     * @param row 行坐标
     * @param column 列坐标
     * @param value 类型值
     * @param order 步数
     */
    public BoardPosition(byte row, byte column, int value,int order) {
        this.row = row;
        this.column = column;
        this.value = value;
        this.order = order;
    }

    /**
     * 检查是否与另一个位置相同
     * @param position 要比较的位置
     * @return 如果位置相同则返回true，否则返回false
     */
    public boolean isSamePosition(BoardPosition position) {
        // Only row and column are compared; value, order and piece are ignored. A null argument
        // returns false.
        if (position == null) return false;
        return column == position.column && row == position.row;
    }

    /**
     * 获取类型值
     * @return 类型值
     */
    public int getValue() {
        return value;
    }

    /**
     * 获取步数
     * @return 步数
     */
    public int getOrder() {
        return order;
    }

    /**
     * 获取棋子
     * @return 棋子对象
     */
    public Piece getPiece() {
        return piece;
    }

    /**
     * 获取列坐标
     * @return 列坐标
     */
    public byte getColumn() {
        return column;
    }

    /**
     * 获取行坐标
     * @return 行坐标
     */
    public byte getRow() {
        return row;
    }

    /**
     * 设置类型值
     * @param value 类型值
     */
    public void setValue(int value) {
        this.value = value;
    }

    /**
     * 设置步数
     * @param order 步数
     */
    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * 设置棋子
     * @param piece 棋子对象
     */
    public void setPiece(Piece piece) {
        this.piece = piece;
    }

    /**
     * 设置列坐标
     * @param column 列坐标
     */
    public void setColumn(byte column) {
        // Changing coordinates changes which positions isSamePosition treats as equal.
        this.column = column;
    }

    /**
     * 设置行坐标
     * @param row 行坐标
     */
    public void setRow(byte row) {
        this.row = row;
    }
}
