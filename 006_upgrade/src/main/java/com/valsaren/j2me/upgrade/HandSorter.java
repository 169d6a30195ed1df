/*
 * Sorts and classifies card hands held as byte codes: 0–51 are four suits of 13, with code / 13
 * the suit and code % 13 the rank (0 for the ace), and 52 and 53 are the jokers. Rank and trump
 * tests read the current level rank and declared suit from MIDletUpgrade.gameScreen, so results
 * change between rounds. findPairRun and hasPair report a match through the static pairIndex and
 * pairLength. classifyHand reads these to cut the match out with removeRange before it searches
 * again. Both finders expect sorted input, where identical cards sit side by side.
 */
package com.valsaren.j2me.upgrade;

public class HandSorter {
   public static int pairIndex = 0;
   public static int pairLength = 0;

   private HandSorter() {
   }

   // Orders the hand as: jokers and level-rank cards, then trump-suit cards, then the other suits.
   public static void arrangeCards(byte[] cards, byte trumpRank, byte trumpSuit, int count) {
      // The buffers hold up to 26 trump-suit cards, 33 off-suit cards, and 12 jokers and level
      // cards, so count must fit within those limits.
      byte[] trumpSuitCards = new byte[26];
      byte[] otherCards = new byte[33];
      byte[] trumpCards = new byte[12];
      int trumpSuitCount = 0;
      int otherCount = 0;
      int trumpCount = 0;

      int i;
      for(i = 0; i < 26; ++i) {
         trumpSuitCards[i] = -1;
         otherCards[i] = -1;
      }

      for(i = 0; i < count; ++i) {
         // trumpRank is compared with code % 13 directly, so callers pass it in that zero-based
         // form.
         if(suitIndex(cards[i]) != 4 && cards[i] % 13 != trumpRank) {
            if(suitIndex(cards[i]) == trumpSuit) {
               trumpSuitCards[trumpSuitCount] = cards[i];
               ++trumpSuitCount;
            } else {
               for(int suit = 0; suit < 4; ++suit) {
                  if(cards[i] / 13 == suit && suit != trumpSuit) {
                     otherCards[otherCount] = cards[i];
                     ++otherCount;
                  }
               }
            }
         } else {
            trumpCards[trumpCount] = cards[i];
            ++trumpCount;
         }
      }

      sortCards(trumpCards, trumpCount);
      sortCards(trumpSuitCards, trumpSuitCount);
      sortCards(otherCards, otherCount);
      System.arraycopy(trumpCards, 0, cards, 0, trumpCount);
      System.arraycopy(trumpSuitCards, 0, cards, trumpCount, trumpSuitCount);
      System.arraycopy(otherCards, 0, cards, trumpSuitCount + trumpCount, otherCount);
   }

   public static void sortCards(byte[] cards, int count) {
      // Every i is compared with every j, swapping when j's key is lower. This leaves the array in
      // descending order of suit index, then of cardRank, so jokers come first and within a suit
      // the level card comes before the ace.
      for(int i = 0; i < count; ++i) {
         for(int j = 0; j < count; ++j) {
            if(suitIndex(cards[j]) < suitIndex(cards[i])) {
               byte swap = cards[i];
               cards[i] = cards[j];
               cards[j] = swap;
            } else if(suitIndex(cards[j]) == suitIndex(cards[i]) && cardRank(cards[j]) < cardRank(cards[i])) {
               byte swap = cards[i];
               cards[i] = cards[j];
               cards[j] = swap;
            }
         }
      }

   }

   // Jokers rank highest (18, 17), then the level card of the trump suit (16), other level cards (15), aces (14).
   public static byte cardRank(byte card) {
      // Example: with currentRank 2, code 14 (suit 1, code % 13 = 1) is a level card, ranking 16
      // if declaredSuit is 1 and 15 otherwise; code 0 is an ace at 14.
      return (byte)(card == 53?18:(card == 52?17:(card % 13 == (MIDletUpgrade.gameScreen.currentRank - 1) % 13 && suitIndex(card) == MIDletUpgrade.gameScreen.declaredSuit?16:(card % 13 == (MIDletUpgrade.gameScreen.currentRank - 1) % 13?15:(card % 13 == 0?14:card % 13 + 1)))));
   }

   public static byte suitIndex(byte card) {
      if(card < 52) {
         switch(card / 13) {
         case 0:
            return 0;
         case 1:
            return 1;
         case 2:
            return 2;
         default:
            return 3;
         }
      } else {
         return 4;
      }
   }

   // Looks for consecutive pairs; a wanted length of 255 accepts any run of at least two pairs.
   public static boolean findPairRun(byte[] cards, int wantedLength) {
      int runLength = 0;
      boolean found = false;
      if(cards.length < 4) {
         return false;
      } else {
         int index = 0;
         int runStart = 0;

         while(index < cards.length - 1) {
            if(cards[index] == cards[index + 1]) {
               if(runLength == 0) {
                  ++runLength;
                  runStart = index;
                  index += 2;
               } else {
                  boolean singleStep = true;
                  // The next pair must rank one below the last pair, or two below when the last
                  // pair sits just above the level rank, since level cards drop out of the
                  // sequence. For example, with currentRank 5 a pair of sixes continues with a
                  // pair of fours.
                  if(cardRank(cards[runStart + 2 * (runLength - 1)]) == MIDletUpgrade.gameScreen.currentRank + 1) {
                     singleStep = false;
                  }

                  if(cardRank(cards[runStart + 2 * (runLength - 1)]) == cardRank(cards[index]) + (singleStep?1:2)) {
                     ++runLength;
                     if(runLength == wantedLength) {
                        found = true;
                        break;
                     }

                     if(wantedLength == 255) {
                        found = true;
                     }

                     index += 2;
                  } else {
                     if(runLength >= 2 && wantedLength == 255 || runLength == wantedLength) {
                        found = true;
                        break;
                     }

                     // index is not advanced here, so the pair that broke the run is examined
                     // again as the start of a new run.
                     runLength = 0;
                  }
               }
            } else {
               if(runLength >= 2 && wantedLength == 255 || runLength == wantedLength) {
                  found = true;
                  break;
               }

               runLength = 0;
               ++index;
            }
         }

         if(found) {
            // pairLength counts pairs, not cards, and pairIndex is the run's first card; when
            // nothing is found, both keep their earlier values.
            pairLength = runLength;
            pairIndex = runStart;
         }

         return found;
      }
   }

   public static boolean hasPair(byte[] cards) {
      int index = 0;
      boolean found = false;
      if(cards.length < 2) {
         return false;
      } else {
         for(int i = 0; i < cards.length - 1; ++i) {
            if(cards[i] == cards[i + 1]) {
               index = i;
               found = true;
               break;
            }
         }

         if(found) {
            pairIndex = index;
         }

         return found;
      }
   }

   public static byte[] removeRange(byte[] cards, int start, int length) {
      // Returns a new array without the length entries from start. For example, six cards with
      // start 2 and length 2 give the cards at 0, 1, 4 and 5. start + length must not exceed
      // cards.length.
      byte[] result = new byte[cards.length - length];
      System.arraycopy(cards, 0, result, 0, start);
      System.arraycopy(cards, start + length, result, start, cards.length - length - start);
      byte[] copy = new byte[result.length];
      return result;
   }

   // Jokers, level cards and trump-suit cards all count as suit 4 (trumps).
   public static byte effectiveSuit(byte card) {
      return card != 53 && card != 52?(card % 13 == (MIDletUpgrade.gameScreen.currentRank - 1) % 13?4:(card / 13 == MIDletUpgrade.gameScreen.declaredSuit?4:(byte)(card / 13))):4;
   }

   public static boolean allSameSuit(byte[] cards) {
      boolean same = true;
      // Reads cards[0], so the array must hold at least one card.
      byte suit = effectiveSuit(cards[0]);

      for(int i = 0; i < cards.length; ++i) {
         if(effectiveSuit(cards[i]) != suit) {
            same = false;
         }
      }

      return same;
   }

   // Bit flags: 4 = pair runs, 1 = pairs, 16 = single cards left over.
   public static byte classifyHand(byte[] cards) {
      byte flags = 0;

      // Runs are taken out first so their pairs are not counted again as plain pairs. Each removal
      // builds a new array, so the caller's array is left as it was. For example, a sorted hand of
      // two aces, two kings of one suit and one other card, with neither rank the level, gives 4 |
      // 16 = 20.
      while(findPairRun(cards, 255)) {
         flags = (byte)(flags | 4);
         cards = removeRange(cards, pairIndex, pairLength * 2);
         pairLength = 0;
         pairIndex = 0;
      }

      while(hasPair(cards)) {
         flags = (byte)(flags | 1);
         cards = removeRange(cards, pairIndex, 2);
         pairIndex = 0;
      }

      if(cards.length > 0) {
         flags = (byte)(flags | 16);
      }

      return flags;
   }
}
