/*
 * Plain holder for one table: a short index, two TransferStats references, a lock flag and an
 * integer state that starts at 0. Each setter stores its argument as given, so passing null to a
 * card setter empties that card.
 */
package com.valsaren.j2me;

public class CardPair {
   private short slotIndex;
   private TransferStats firstCard;
   private TransferStats secondCard;
   private boolean locked;
   /**
    * Starts at 0, and this class puts no range on it.
    */
   private int state = 0;


   public CardPair(short slotIndex) {
      this.slotIndex = slotIndex;
   }

   public void setSlotIndex(short slotIndex) {
      this.slotIndex = slotIndex;
   }

   public short getSlotIndex() {
      return this.slotIndex;
   }

   public void setState(int state) {
      this.state = state;
   }

   public void setLocked(boolean locked) {
      this.locked = locked;
   }

   public int getState() {
      return this.state;
   }

   public boolean isLocked() {
      return this.locked;
   }

   public void setFirstCard(TransferStats firstCard) {
      this.firstCard = firstCard;
   }

   public void setSecondCard(TransferStats secondCard) {
      this.secondCard = secondCard;
   }

   public TransferStats getFirstCard() {
      return this.firstCard;
   }

   public TransferStats getSecondCard() {
      return this.secondCard;
   }
}
