package com.valsaren.j2me.chinachess;

/**
 * 棋子类，代表游戏中的一个棋子
 */
public class Piece{

    private byte kind;           // 棋子类型代码
    private byte side;           // 所属方
    private byte index;           // 棋子索引
    private boolean selected;      // 是否被选中

    private int points;            // 棋子点数值
    private int redFlag;

    /**
     * 创建新的棋子对象
     * @param kind 棋子类型代码
     * @param index 棋子索引
     * @param side 所属方
     */
    public Piece(byte kind, byte index, byte side) {
        this.kind = kind;
        this.index = index;
        this.side = side;
        // Red is fixed at construction: only SIDE_RED gives 1, any other side gives 0. side has no
        // setter.
        if (this.side == ChessConstants.SIDE_RED)
        	redFlag = 1;
        else
        	redFlag = 0;

        // Points equal the kind code, e.g. CHARIOT_CODE 5 gives 5.
        this.points = (int) this.kind;
    }

    /**
     * 设置棋子是否被选中
     * @param selected 是否选中
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * 获取棋子索引
     * @return 索引
     */
    public byte getIndex() {
        return index;
    }

    /**
     * 检查棋子是否被选中
     * @return 如果被选中返回true，否则返回false
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * 获取棋子类型代码
     * @return 类型代码
     */
    public byte getKind() {
        return kind;
    }

    /**
     * 获取所属方
     * @return 所属方
     */
    public byte getSide() {
        return side;
    }


    /**
     * 获取棋子点数值
     * @return 点数值
     */
    public int getPoints() {
        return points;
    }


    /**
     * 红方返回1，否则返回0
     */
    public int isRed() {
        // Returns 1 or 0 as an int, not a boolean.
        return redFlag;
    }

}
