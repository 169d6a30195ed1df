/*
 * A CardPair built from a table id that also holds a settable TransferStats reference for that
 * table's player.
 */
package com.valsaren.j2me;

public class PlayerSlot extends CardPair {
	private TransferStats player;

	public PlayerSlot(short tableId) {
		super(tableId);
	}

	public TransferStats getPlayer() {
		return player;
	}

	public void setPlayer(TransferStats player) {
		this.player = player;
	}
}
