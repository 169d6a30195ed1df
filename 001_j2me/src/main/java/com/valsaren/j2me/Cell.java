/*
 * Adds a fourth TransferStats occupant to PlayerSlot through a plain field with getter and setter,
 * passing the table id up to PlayerSlot.
 */
package com.valsaren.j2me;

/**
 * A PlayerSlot with a fourth, top occupant, for the 4-seat table grid (CellGrid). Seat 3 is held
 * in top; null until setTop.
 */
public class Cell extends PlayerSlot {
	private TransferStats top;

	public Cell(short tableId) {
		super(tableId);
	}

	public TransferStats getTop() {
		return top;
	}

	public void setTop(TransferStats top) {
		this.top = top;
	}
}
