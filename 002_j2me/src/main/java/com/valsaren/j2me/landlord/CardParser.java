/*
 * Decides which of the shapes numbered 0 to 11 a set of cards forms, sorts a hand by value, and
 * lists the plays in a hand that beat a given shape. parseHand and selectCards both read values
 * through MIDletLandlord.gameCanvas.cardTable and both expect those values to run from high to
 * low, the order sortCards produces, so a hand is sorted before either is called. parseHand may
 * reorder the caller's array so that the ruling group comes first. selectCards builds compound
 * plays by calling itself for singles, pairs, triple straights and bombs, pairs those results up
 * through combinations, and adds bombs and the rocket through appendBombs.
 */
package com.valsaren.j2me.landlord;

import java.util.Hashtable;

/**
 * Static helpers that classify a played hand, order a hand by value, and list the plays in a hand
 * that can answer a given play. Card bytes index MIDletLandlord.gameCanvas.cardTable, and column 1
 * of that table is the value that every comparison here uses.
 */
public class CardParser {
    /**
     * Blocks instantiation; every member is static.
     */
    private CardParser() {}
    
    /**
     * Returns a Hashtable with Byte entries "suitType" and "cardValue", plus "strError" only when
     * the cards form no legal shape. The shapes are 0 the 15/14 joker pair, 1 four equal, 2
     * single, 3 pair, 4 triple, 5 triple plus one, 6 triple plus pair, 7 straight, 8 pair
     * straight, 9 triple straight, 10 triples with wings and 11 four plus two. An illegal hand
     * gets -1, and cardValue then stays 0. cardValue is the value of the ruling group, not the
     * highest card. Values must be sorted high to low.
     */
    public static Hashtable parseHand(byte[] cards) {
        String strError = null;
        byte cardValue = 0;
        byte suitType = -1;
        byte size = (byte) cards.length;
        byte[] cardArray = new byte[size];
        
        // cardArray keeps the pre-swap order, because the swaps below touch only cards; every test
        // reads the layout the caller passed in.
        for (int i = 0; i < size; i++)
            cardArray[i] = (byte) MIDletLandlord.gameCanvas.cardTable[cards[i]][1];
        
        switch (size) {
        case 1:
            suitType = 2;
            cardValue = cardArray[0];
            break;
        case 2:
            // Testing 15 before 14 works only because values are sorted high to low.
            if (cardArray[0] == 15 && cardArray[1] == 14) {
                suitType = 0;
                cardValue = cardArray[0];
            }
            else if (cardArray[0] == cardArray[1]) {
                suitType = 3;
                cardValue = cardArray[0];
            }
            else
                strError = "两张牌要么是火箭(大小王)，要么是一对牌";
            break;
        case 3:
            if (cardArray[0] == cardArray[1] && cardArray[1] == cardArray[2]) {
                suitType = 4;
                cardValue = cardArray[0];
            }
            else
                strError = "三张牌必须是三张点数相同的牌";
            break;
        case 4:
            if (cardArray[0] == cardArray[1] && cardArray[1] == cardArray[2] && cardArray[2] == cardArray[3]) {
                suitType = 1;
                cardValue = cardArray[0];
            }
            else if (cardArray[0] == cardArray[1] && cardArray[1] == cardArray[2]) {
                suitType = 5;
                cardValue = cardArray[0];
            }
            else if (cardArray[1] == cardArray[2] && cardArray[2] == cardArray[3]) {
                suitType = 5;
                cardValue = cardArray[1];
                byte temp = cards[3];
                cards[3] = cards[0];
                cards[0] = temp;
            }
            else
                strError = "四张牌必须是炸弹（四张点数相同的牌）或三带一";
            break;
        case 5:
            if (cardArray[0] == cardArray[1] && cardArray[1] == cardArray[2] && cardArray[3] == cardArray[4]) {
                suitType = 6;
                cardValue = cardArray[0];
            }
            else if (cardArray[0] == cardArray[1] && cardArray[2] == cardArray[3] && cardArray[3] == cardArray[4]) {
                suitType = 6;
                cardValue = cardArray[2];
                byte temp = cards[3];
                cards[3] = cards[0];
                cards[0] = temp;
                temp = cards[4];
                cards[4] = cards[1];
                cards[1] = temp;
            }
            else if (isSequence(cardArray, 1)) {
                suitType = 7;
                cardValue = cardArray[0];
            }
            else
                strError = "五张牌要么是三带二，要么是单顺（五张点值连续的牌，不包括2和大小王）";
            break;
        default:
            // a point sum of 29 means the two jokers (14 and 15)
            if (isSequence(cardArray, 1)) {
                suitType = 7;
                cardValue = cardArray[0];
            }
            else if (cards.length % 2 == 0 && isSequence(cardArray, 2)) {
                suitType = 8;
                cardValue = cardArray[0];
            }
            else if (cards.length % 3 == 0 && isSequence(cardArray, 3)) {
                suitType = 9;
                cardValue = cardArray[0];
            }
            else if (cards.length == 6 && cardArray[0] == cardArray[1] && cardArray[1] == cardArray[2] && cardArray[2] == cardArray[3] && cardArray[4] != cardArray[5] && cardArray[4] + cardArray[5] != 29) {
                suitType = 11;
                cardValue = cardArray[0];
            }
            else if (cards.length == 6 && cardArray[1] == cardArray[2] && cardArray[2] == cardArray[3] && cardArray[3] == cardArray[4]) {
                suitType = 11;
                cardValue = cardArray[1];
                byte[] temp = new byte[6];
                System.arraycopy(cards, 0, temp, 0, 6);
                System.arraycopy(temp, 1, cards, 0, 4);
                System.arraycopy(temp, 0, cards, 4, 1);
            }
            else if (cards.length == 6 && cardArray[2] == cardArray[3] && cardArray[3] == cardArray[4] && cardArray[4] == cardArray[5] && cardArray[0] != cardArray[1] && cardArray[0] + cardArray[1] != 29) {
                suitType = 11;
                cardValue = cardArray[2];
                byte[] temp = new byte[6];
                System.arraycopy(cards, 0, temp, 0, 6);
                System.arraycopy(temp, 2, cards, 0, 4);
                System.arraycopy(temp, 0, cards, 4, 2);
            }
            else if (cards.length == 8 && cardArray[0] == cardArray[1] && cardArray[1] == cardArray[2] && cardArray[2] == cardArray[3] && cardArray[4] == cardArray[5] && cardArray[6] == cardArray[7] && cardArray[5] != cardArray[6]) {
                suitType = 11;
                cardValue = cardArray[0];
            }
            else if (cards.length == 8 && cardArray[2] == cardArray[3] && cardArray[3] == cardArray[4] && cardArray[4] == cardArray[5] && cardArray[0] == cardArray[1] && cardArray[6] == cardArray[7] && cardArray[1] != cardArray[6]) {
                suitType = 11;
                cardValue = cardArray[2];
                byte[] temp = new byte[6];
                System.arraycopy(cards, 0, temp, 0, 6);
                System.arraycopy(temp, 2, cards, 0, 4);
                System.arraycopy(temp, 0, cards, 4, 2);
            }
            else if (cards.length == 8 && cardArray[4] == cardArray[5] && cardArray[5] == cardArray[6] && cardArray[6] == cardArray[7] && cardArray[0] == cardArray[1] && cardArray[2] == cardArray[3] && cardArray[1] != cardArray[2]) {
                suitType = 11;
                cardValue = cardArray[4];
                byte[] temp = new byte[8];
                System.arraycopy(cards, 0, temp, 0, 8);
                System.arraycopy(temp, 4, cards, 0, 4);
                System.arraycopy(temp, 0, cards, 4, 4);
            }
            else if (cards.length == 8 || cards.length == 10 || cards.length == 12 || cards.length == 15 || cards.length == 16) {
                byte[] sequences = extractTriples(cardArray);
                
                if (isSequence(sequences, 3)) {
                    // The leftover values are the wings; e.g. 12,8,8,8,7,7,7,3 gives sequences
                    // 8,8,8,7,7,7 and leftovers 12,3.
                    byte[] triples = removeCards(cardArray, sequences);
                    
                    if (sequences.length == 6 && triples.length == 2 && triples[0] != triples[1] && triples[0] != sequences[0] && triples[1] != sequences[3] && triples[0] + triples[1] != 29) {
                        suitType = 10;
                        cardValue = sequences[0];
                        byte[] temp = new byte[8];
                        System.arraycopy(cards, 0, temp, 0, 8);
                        
                        // Since values run high to low, any wing higher than the triples sits at
                        // the front; each branch counts how many wings lead and rotates them
                        // behind the triples, while wings already at the back need no move. With
                        // 12,8,8,8,7,7,7,3 only 12 leads, so the next branch gives
                        // 8,8,8,7,7,7,12,3.
                        if (triples[0] == cardArray[0] && triples[1] == cardArray[1]) {
                            System.arraycopy(temp, 2, cards, 0, 6);
                            System.arraycopy(temp, 0, cards, 6, 2);
                        }
                        else if (triples[0] == cardArray[0]) {
                            System.arraycopy(temp, 1, cards, 0, 6);
                            System.arraycopy(temp, 0, cards, 6, 1);
                        }
                    }
                    else if (sequences.length == 6 && triples.length == 4 && triples[0] == triples[1] && triples[2] == triples[3] && triples[1] != triples[2]) {
                        suitType = 10;
                        cardValue = sequences[0];
                        byte[] temp = new byte[10];
                        System.arraycopy(cards, 0, temp, 0, 10);
                        
                        if (triples[0] == cardArray[0] && triples[1] == cardArray[1] && triples[2] == cardArray[2] && triples[3] == cardArray[3]) {
                            System.arraycopy(temp, 4, cards, 0, 6);
                            System.arraycopy(temp, 0, cards, 6, 4);
                        }
                        else if (triples[0] == cardArray[0] && triples[1] == cardArray[1]) {
                            System.arraycopy(temp, 2, cards, 0, 6);
                            System.arraycopy(temp, 0, cards, 6, 2);
                        }
                    }
                    else if (sequences.length == 9 && triples.length == 3 && triples[0] != triples[1] && triples[1] != triples[2] && triples[0] != sequences[0] && triples[1] != sequences[3] && triples[2] != sequences[6]) {
                        suitType = 10;
                        cardValue = sequences[0];
                        byte[] temp = new byte[12];
                        System.arraycopy(cards, 0, temp, 0, 12);
                        
                        if (triples[0] == cardArray[0] && triples[1] == cardArray[1] && triples[2] == cardArray[2] && triples[0] + triples[1] != 29) {
                            System.arraycopy(temp, 3, cards, 0, 9);
                            System.arraycopy(temp, 0, cards, 9, 3);
                        }
                        else if (triples[0] == cardArray[0] && triples[1] == cardArray[1] && triples[0] + triples[1] != 29) {
                            System.arraycopy(temp, 2, cards, 0, 9);
                            System.arraycopy(temp, 0, cards, 9, 2);
                        }
                        else if (triples[0] == cardArray[0]) {
                            System.arraycopy(temp, 1, cards, 0, 9);
                            System.arraycopy(temp, 0, cards, 9, 1);
                        }
                    }
                    else if (sequences.length == 9 && triples.length == 6 && triples[0] == triples[1] && triples[2] == triples[3] && triples[4] == triples[5] && triples[1] != triples[2] && triples[3] != triples[4]) {
                        suitType = 10;
                        cardValue = sequences[0];
                        byte[] temp = new byte[15];
                        System.arraycopy(cards, 0, temp, 0, 15);
                        
                        if (triples[0] == cardArray[0] && triples[1] == cardArray[1] && triples[2] == cardArray[2] && triples[3] == cardArray[3] && triples[4] == cardArray[4] && triples[5] == cardArray[5]) {
                            System.arraycopy(temp, 6, cards, 0, 9);
                            System.arraycopy(temp, 0, cards, 9, 6);
                        }
                        else if (triples[0] == cardArray[0] && triples[1] == cardArray[1] && triples[2] == cardArray[2] && triples[3] == cardArray[3]) {
                            System.arraycopy(temp, 4, cards, 0, 9);
                            System.arraycopy(temp, 0, cards, 9, 4);
                        }
                        else if (triples[0] == cardArray[0] && triples[1] == cardArray[1]) {
                            System.arraycopy(temp, 2, cards, 0, 9);
                            System.arraycopy(temp, 0, cards, 9, 2);
                        }
                    }
                    else if (sequences.length == 12 && triples.length == 4 && triples[0] != triples[1] && triples[1] != triples[2] && triples[2] != triples[3] && triples[0] != sequences[0] && triples[1] != sequences[3] && triples[2] != sequences[6] && triples[3] != sequences[9]) {
                        suitType = 10;
                        cardValue = sequences[0];
                        byte[] temp = new byte[16];
                        System.arraycopy(cards, 0, temp, 0, 16);
                        
                        if (triples[0] == cardArray[0] && triples[1] == cardArray[1] && triples[2] == cardArray[2] && triples[3] == cardArray[3] && triples[0] + triples[1] != 29) {
                            System.arraycopy(temp, 4, cards, 0, 12);
                            System.arraycopy(temp, 0, cards, 12, 4);
                        }
                        else if (triples[0] == cardArray[0] && triples[1] == cardArray[1] && triples[2] == cardArray[2] && triples[0] + triples[1] != 29) {
                            System.arraycopy(temp, 3, cards, 0, 12);
                            System.arraycopy(temp, 0, cards, 12, 3);
                        }
                        else if (triples[0] == cardArray[0] && triples[1] == cardArray[1] && triples[0] + triples[1] != 29) {
                            System.arraycopy(temp, 2, cards, 0, 12);
                            System.arraycopy(temp, 0, cards, 12, 2);
                        }
                        else if (triples[0] == cardArray[0]) {
                            System.arraycopy(temp, 1, cards, 0, 12);
                            System.arraycopy(temp, 0, cards, 12, 1);
                        }
                    }
                }
            }
            if (suitType == -1)
                strError = "出的牌不合法，必须是以下牌形之一“火箭”、“炸弹”、“单张”、“对子”、“三张”、“三带一”、“三带二”、“单顺”、“双顺”、“三顺”、“飞机带翅膀”、“四带二”!";
        }
        // Every failed test leaves suitType at -1, so the message returned for any illegal hand is
        // this one listing all shapes.
        if (suitType == -1)
            strError = "出的牌不合法，必须是以下牌形之一“火箭”、“炸弹”、“单张”、“对子”、“三张”、“三带一”、“三带二”、“单顺”、“双顺”、“三顺”、“飞机带翅膀”、“四带二”!";
        
        // Keys are read back by name, so callers must use these exact strings.
        Hashtable ht = new Hashtable(3);
        ht.put("suitType", new Byte(suitType));
        ht.put("cardValue", new Byte(cardValue));
        
        if (strError != null)
            ht.put("strError", strError);
        
        return ht;
    }
    
    /**
     * Tests for a descending run of groups of mode equal values each: 1 for straights, 2 for
     * pairs, 3 for triples. Fewer than five entries fail, so two pairs never count, and a top
     * value above 12 fails. Each group's head must be exactly one above the next group's head;
     * e.g. mode 2 with 7,7,6,6,5,5 passes, while 7,7,5,5,4,4 fails because 7 is not 5 + 1. Callers
     * make sure the length divides by mode.
     */
    private static boolean isSequence(byte[] cards, int mode) {
        if (cards.length < 5)
            return false;
        else if (cards[0] > 12)
            return false;
        
        int num = cards.length / mode;
        
        for (int i = 0; i < num; ++i) {
            if (i < num - 1 && cards[i * mode] != cards[(i + 1) * mode] + 1)
                return false;
            else if (mode > 1 && cards[i * mode] != cards[i * mode + 1])
                return false;
            else if (mode > 2 && cards[i * mode + 1] != cards[i * mode + 2])
                return false;
        }
        return true;
    }
    
    /**
     * Scans left to right and collects every non-overlapping triple of equal adjacent values, in
     * their original order.
     */
    private static byte[] extractTriples(byte[] cards) {
        // n values hold at most n / 3 triples, which sizes the buffer of start indices.
        byte[] positions = new byte[cards.length / 3];
        byte index = 0;
        
        for (byte i = 0; i < cards.length - 2; ++i)
            if (cards[i] == cards[i + 1] && cards[i + 1] == cards[i + 2]) {
                positions[index++] = i;
                // Jumping two more places keeps triples from overlapping; with 5,5,5,5,4,4,4 the
                // scan takes 5,5,5 at 0, finds 5,4,4 at 3 not equal, and takes 4,4,4 at 4, giving
                // 5,5,5,4,4,4.
                i += 2;
            }
        byte size = (byte) (index * 3);
        byte[] triples = new byte[size];
        
        for (int i = 0; i < index; ++i) {
            triples[i * 3] = cards[positions[i]];
            triples[i * 3 + 1] = cards[positions[i] + 1];
            triples[i * 3 + 2] = cards[positions[i] + 2];
        }
        return triples;
    }
    
    /**
     * Returns cards with each triple of remove taken out. remove must list runs of three equal
     * values that appear in cards consecutively and in the same order, as extractTriples produces.
     * On a match, both arrays advance by three; any other value is kept. With 5,5,5,5,4,4,4 and
     * remove 5,5,5,4,4,4, the first three 5s go, the fourth 5 is kept, and the result is 5.
     */
    private static byte[] removeCards(byte[] cards, byte[] remove) {
        byte[] remain = new byte[cards.length - remove.length];
        byte n = 0;
        byte m = 0;
        
        for (byte i = 0; i < cards.length; ++i)
            if (n >= remove.length || cards[i] != remove[n]) {
                remain[m++] = cards[i];
            }
            else {
                i += 2;
                n += 3;
            }
        return remain;
    }
    
    /**
     * Sorts the card bytes in place, highest value first, and orders equal-valued cards by
     * descending card byte, producing the layout parseHand and selectCards rely on.
     */
    public static void sortCards(byte[] cards) {
        byte[] cardArray = new byte[cards.length];
        for (int i = 0; i < cards.length; ++i)
            cardArray[i] = (byte) MIDletLandlord.gameCanvas.cardTable[cards[i]][1];
        
        // Exchange sort on values; each swap is mirrored in cards so the two arrays stay aligned.
        for (int i = 0; i < cardArray.length; ++i)
            for (int j = i + 1; j < cardArray.length; ++j)
                if (cardArray[j] > cardArray[i]) {
                    byte temp = cardArray[j];
                    cardArray[j] = cardArray[i];
                    cardArray[i] = temp;
                    temp = cards[j];
                    cards[j] = cards[i];
                    cards[i] = temp;
                }
        
        // After the first pass equal values are adjacent, so looking four slots ahead covers runs
        // of up to five equal values; cardArray needs no swap here because the values are equal.
        for (int i = 0; i < cardArray.length; ++i)
            for (int j = i + 1; j < cardArray.length && j < i + 5; ++j)
                if (cardArray[j] == cardArray[i] && cards[j] > cards[i]) {
                    byte temp = cards[j];
                    cards[j] = cards[i];
                    cards[i] = temp;
                }
    }
    
    /**
     * Lists every play from a sorted hand that beats a play of shape suitType with ruling value
     * baseValue and length size, as arrays of card bytes, or returns null when there is none. size
     * matters only for shapes 7 to 11. Plays that keep every group whole come first, then any
     * bombs and rocket added when withBomb is set, then plays marked -1.
     */
    public static byte[][] selectCards(byte[] cards, byte suitType, byte baseValue, byte size, boolean withBomb) {
        byte[][] gettable = null;
        byte[][] selectable = null;
        byte[] priorityTable = null;
        int numSelectable = 0;
        
        // Nothing beats the rocket, so shape 0 returns null at once.
        if (suitType == 0 || cards == null)
            return null;
        else {
            // These slot counts are fixed, or grow with the hand for types 5, 6 and 11. The
            // candidates for a type, appended bombs included, must fit within them.
            switch (suitType) {
            case 5:
            case 6:
                selectable = new byte[Math.max(40, cards.length / 3 * cards.length + cards.length / 4 + 1)][];
                break;
            case 10:
                selectable = new byte[169][];
                break;
            case 11:
                selectable = new byte[Math.max(80, cards.length / 4 * cards.length * (cards.length - 1) / 2 + cards.length / 4 + 1)][];
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 7:
            case 8:
            case 9:
            default:
                selectable = new byte[25][];
                break;
            }
            // entries marked -1 break up a larger group and are listed last
            priorityTable = new byte[selectable.length];
        }
        
        // The scans below run from the last index up, so answers are listed from the lowest value
        // upward.
        byte[] dotArray = new byte[cards.length];
                
        for (int i = 0; i < cards.length; ++i)
            dotArray[i] = (byte) MIDletLandlord.gameCanvas.cardTable[cards[i]][1];
        
        switch (suitType) {
        case 1:
            // Four equal cards answer a bomb only if their value is higher; i -= 3 skips the rest
            // of the group.
            for (int i = dotArray.length - 1; i >= 0; --i)
                if (dotArray[i] > baseValue && i - 3 >= 0 && dotArray[i-1] == dotArray[i] && dotArray[i-2] == dotArray[i] && dotArray[i-3] == dotArray[i]) {
                    selectable[numSelectable++] = new byte[] {cards[i], cards[i-1], cards[i-2], cards[i-3]};
                    i -= 3;
                }
            break;
        case 2:
            for (int i = dotArray.length - 1; i >= 0; --i)
                if (dotArray[i] > baseValue) {
                    // In a sorted hand, equality three places back means four equal cards. Taking
                    // one card from any larger group marks the entry -1 and skips the group, so
                    // each value yields at most one single.
                    if (i - 3 >= 0 && dotArray[i-3] == dotArray[i]) {
                        priorityTable[numSelectable] = -1;
                        selectable[numSelectable++] = new byte[] {cards[i]};
                        i -= 3;
                    }
                    else if (i - 2 >= 0 && dotArray[i-2] == dotArray[i]) {
                        priorityTable[numSelectable] = -1;
                        selectable[numSelectable++] = new byte[] {cards[i]};
                        i -= 2;
                    }
                    else if (i - 1 >= 0 && dotArray[i-1] == dotArray[i]) {
                        priorityTable[numSelectable] = -1;
                        selectable[numSelectable++] = new byte[] {cards[i]};
                        --i;
                    }
                    else if (i - 1 >= 0 && dotArray[i-1] == 15 && dotArray[i] == 14)
                        break;
                    else
                        selectable[numSelectable++] = new byte[] {cards[i]};
                }
            // Both jokers are offered last as singles, 14 first, each marked -1 because either one
            // splits the rocket. With baseValue 14 this step is skipped, and a lone 15 has already
            // been taken unmarked by the loop.
            if (baseValue < 14 && dotArray.length > 1 && dotArray[0] == 15 && dotArray[1] == 14) {
                priorityTable[numSelectable] = -1;
                selectable[numSelectable++] = new byte[] {cards[1]};
                priorityTable[numSelectable] = -1;
                selectable[numSelectable++] = new byte[] {cards[0]};
            }
            break;
        case 3:
            for (int i = dotArray.length - 1; i >= 0; --i)
                if (dotArray[i] > baseValue && i - 1 >= 0 && dotArray[i-1] == dotArray[i]) {
                    // A pair taken from three or four equal cards is marked -1. For 5,5,5,5 at
                    // indices 0 to 3 the pair is cards 2 and 3, i moves to 1, and index 0 then
                    // fails the pair test.
                    if (i - 2 >= 0 && dotArray[i-2] == dotArray[i]) {
                        priorityTable[numSelectable] = -1;
                        selectable[numSelectable++] = new byte[] {cards[i-1], cards[i]};
                        i -= 2;
                    }
                    else {
                        selectable[numSelectable++] = new byte[] {cards[i-1], cards[i]};
                        --i;
                    }
                }
            break;
        case 4:
            for (int i = dotArray.length - 1; i >= 0; --i)
                if (dotArray[i] > baseValue && i - 1 >= 0 && dotArray[i-1] == dotArray[i] && i - 2 >= 0 && dotArray[i-2] == dotArray[i]) {
                    // A triple taken from four equal cards is marked -1, and the whole group of
                    // four is skipped.
                    if (i - 3 >= 0 && dotArray[i-3] == dotArray[i]) {
                        priorityTable[numSelectable] = -1;
                        selectable[numSelectable++] = new byte[] {cards[i-2], cards[i-1], cards[i]};
                        i -= 3;
                    }
                    else {
                        selectable[numSelectable++] = new byte[] {cards[i-2], cards[i-1], cards[i]};
                        i -= 2;
                    }
                }
            break;
        case 5:
        case 6:
            for (int i = dotArray.length - 1; i >= 0; --i)
                if (dotArray[i] > baseValue && i - 1 >= 0 && dotArray[i-1] == dotArray[i] && i - 2 >= 0 && dotArray[i-2] == dotArray[i]) {
                    if (suitType == 5) {
                        // Kickers come from a recursive call listing all singles (or pairs below)
                        // above value 0 without bombs. Each kicker whose value differs from the
                        // triple's is joined to it, so a triple with n such kickers yields n
                        // entries, all marked -1 if the triple came from four equal cards.
                        byte[][] gettable2 = selectCards(cards, (byte) 2, (byte) 0, (byte) 1, false);
                        
                        for (int j = 0; gettable2 != null && j < gettable2.length && gettable2[j] != null; ++j)
                            if (MIDletLandlord.gameCanvas.cardTable[gettable2[j][0]][1] != dotArray[i]) {
                                if (i - 3 >= 0 && dotArray[i-3] == dotArray[i])
                                    priorityTable[numSelectable] = -1;
                                selectable[numSelectable++] = new byte[] {cards[i-2], cards[i-1], cards[i], gettable2[j][0]};
                            }
                    }
                    else {
                        byte[][] gettable2 = selectCards(cards, (byte) 3, (byte) 0, (byte) 2, false);
                        
                        for (int j = 0; gettable2 != null && j < gettable2.length && gettable2[j] != null; ++j)
                            if (MIDletLandlord.gameCanvas.cardTable[gettable2[j][0]][1] != dotArray[i]) {
                                if (i - 3 >= 0 && dotArray[i-3] == dotArray[i])
                                    priorityTable[numSelectable] = -1;
                                selectable[numSelectable++] = new byte[] {cards[i-2], cards[i-1], cards[i], gettable2[j][0], gettable2[j][1]};
                            }
                    }
                    // Skips the triple; any fourth card of the same value then fails the triple
                    // test.
                    i -= 2;
                }
            break;
        case 7:
        case 8:
        case 9:
            // i is the top value of the run and must exceed baseValue. E.g. shape 7, size 5,
            // baseValue 7, values 10,9,8,8,7,6,3: tops 8 and 9 gather only 3 and 4 cards, while
            // top 10 collects 10,9,8,7,6 from indices 0,1,2,4,5 and is kept.
            for (int i = baseValue + 1; i <= 12; ++i) {
                byte[] sequence = new byte[size];
                int count = 0;
                
                for (int j = i, k = 0; k < dotArray.length && count < size; ++k)
                    if (dotArray[k] == j) {
                        // Pair straights need the next card to share the value, and triple
                        // straights the next two; a failed check skips only this card. After a
                        // match j drops by one, so the forward scan over the sorted values finds
                        // the next lower value.
                        if (suitType != 8 || k + 1 < dotArray.length && dotArray[k+1] == j) {
                            if (suitType == 9 && (k + 1 >= dotArray.length || dotArray[k+1] != j || k + 2 >= dotArray.length || dotArray[k+2] != j))
                                continue;
                            --j;
                            sequence[count++] = cards[k];
                            if (suitType != 7)
                                sequence[count++] = cards[++k];
                            if (suitType == 9)
                                sequence[count++] = cards[++k];
                        }
                    }
                // Only full-length runs are kept.
                if (count == size)
                    selectable[numSelectable++] = sequence;
            }
            break;
        case 10:
            gettable = null;
            byte[][] selectableT;
            byte groups;
            
            // Wings are singles when size divides by 4 (each triple plus one card) and pairs
            // otherwise (triple plus two); groups is the card count of the triple run, e.g. size 8
            // gives 6 and size 15 gives 9.
            if (size % 4 == 0) {
                groups = (byte) (size / 4 * 3);
                selectableT = selectCards(cards, (byte) 2, (byte) 0, (byte) 1, false);
            }
            else {
                groups = (byte) (size / 5 * 3);
                selectableT = selectCards(cards, (byte) 3, (byte) 0, (byte) 2, false);
            }
            
            byte[][] sequences = selectCards(cards, (byte) 9, baseValue, groups, false);
            
            if (selectableT != null) {
                // Every way to pick one wing per triple; combinations returns null for fewer than
                // two or more than four triples, which then yields no entries.
                byte[][][] selection = combinations(selectableT, selectableT.length, groups / 3);
                
                for (int i = 0; sequences != null && i < sequences.length && sequences[i] != null; ++i) {
                    for (int j = 0; selection != null && j < selection.length && selection[j] != null; ++j) {
                        byte[] sequence = new byte[size];
                        System.arraycopy(sequences[i], 0, sequence, 0, sequences[i].length);
                        int k = sequences[i].length;
                        
                        for (int m = 0; m < selection[j].length; ++m) {
                            int n = 0;
                            
                            // A wing sharing a value with any triple of this run is not added, so
                            // k falls short of size and the whole candidate is discarded; every
                            // kept entry has wings distinct from its triples.
                            for (; n < groups / 3; ++n)
                                if (MIDletLandlord.gameCanvas.cardTable[sequences[i][n*3]][1] == MIDletLandlord.gameCanvas.cardTable[selection[j][m][0]][1])
                                    break;
                            
                            if (n >= groups / 3) {
                                sequence[k++] = selection[j][m][0];
                                if (selection[j][m].length > 1)
                                    sequence[k++] = selection[j][m][1];
                            }
                        }
                        
                        if (k == size)
                            selectable[numSelectable++] = sequence;
                    }
                }
            }
            break;
        case 11:
            // Size 6 takes two singles; any other size takes two pairs.
            if (size == 6)
                selectableT = selectCards(cards, (byte) 2, (byte) 0, (byte) 1, false);
            else
                selectableT = selectCards(cards, (byte) 3, (byte) 0, (byte) 2, false);
            byte[][] fourCards = selectCards(cards, (byte) 1, baseValue, (byte) 4, false);
            byte[][][] selection2 = selectableT == null ? null : combinations(selectableT, selectableT.length, 2);
            numSelectable = 0;
            
            for (int i = 0; fourCards != null && i < fourCards.length && fourCards[i] != null; ++i) {
                for (int j = 0; selection2 != null && j < selection2.length && selection2[j] != null; ++j) {
                    byte[] sequence = new byte[size];
                    System.arraycopy(fourCards[i], 0, sequence, 0, fourCards[i].length);
                    int k = fourCards[i].length;
                    
                    for (int m = 0; m < selection2[j].length; ++m)
                        if (MIDletLandlord.gameCanvas.cardTable[fourCards[i][0]][1] != MIDletLandlord.gameCanvas.cardTable[selection2[j][m][0]][1]) {
                            sequence[k++] = selection2[j][m][0];
                            if (selection2[j][m].length > 1)
                                sequence[k++] = selection2[j][m][1];
                        }
                    if (k == size)
                        selectable[numSelectable++] = sequence;
                }
            }
            break;
        }
        // For any shape other than a bomb, appendBombs adds every bomb in the hand whatever its
        // value; the rocket is added in both cases.
        if (withBomb)
            numSelectable = appendBombs(numSelectable, (byte) dotArray.length, dotArray, cards, suitType, selectable);
        // Added bombs keep priority 0, so they follow the whole-group plays and precede the -1
        // ones. Both passes stop at the first empty slot, which works because selectable is filled
        // from index 0 without gaps.
        gettable = new byte[numSelectable][];
        int index = 0;
        
        for (int i = 0; i < selectable.length && selectable[i] != null; ++i)
            if (priorityTable[i] >= 0)
                gettable[index++] = selectable[i];
        
        for (int i = 0; i < selectable.length && selectable[i] != null; ++i)
            if (priorityTable[i] < 0)
                gettable[index++] = selectable[i];
        byte[][] result = null;
        
        // An empty list is never returned; callers get null instead.
        if (numSelectable == 0)
            return null;
        else
            return gettable;
    }
    
    /**
     * Writes bombs from the lowest value up into the slot array passed last, starting at
     * numSelectable, then the rocket as cards 0 and 1, and returns the new count. Bombs are
     * skipped for shape 1, whose own loop already listed the ones that beat it.
     */
    private static int appendBombs(int numSelectable, byte size, byte[] dotArray, byte[] cards, byte suitType, byte[][] cardTable) {
        if (suitType != 1)
            for (int i = size - 1; i >= 0; --i)
                if (i - 3 >= 0 && dotArray[i-1] == dotArray[i] && dotArray[i-2] == dotArray[i] && dotArray[i-3] == dotArray[i]) {
                    cardTable[numSelectable++] = new byte[] {cards[i], cards[i-1], cards[i-2], cards[i-3]};
                    i -= 3;
                }
        
        if (size > 1 && dotArray[0] == 15 && dotArray[1] == 14)
            cardTable[numSelectable++] = new byte[] {cards[0], cards[1]};
        return numSelectable;
    }
    
    /**
     * Returns every unordered choice of groups entries from the first size entries of array, in
     * index order, for groups 2 to 4; other requests get null. The count C(size, groups) is the
     * product of size - groups + 1 to size divided in turn by 1 to groups: size 5 and groups 2
     * give 4 * 5 = 20, then /1 and /2, giving 10. Each division is exact because the product of k
     * consecutive integers divides by k!.
     */
    private static byte[][][] combinations(byte[][] array, int size, int groups) {
        if (size < groups || groups < 2 || groups > 4)
            return null;
        
        int sum = 1;
        for (int j = size - groups + 1; j <= size; ++j)
            sum *= j;
        for (int j = 1; j <= groups; ++j)
            sum /= j;
        byte[][][] result = new byte[sum][groups][];
        int num = 0;
        
        for (int i = 0; i < size; ++i)
            for (int j = i + 1; j < size; ++j) {
                if (groups == 2)
                    result[num++] = new byte[][] {array[i], array[j]};
                for (int k = j + 1; groups > 2 && k < size; ++k) {
                    if (groups == 3)
                        result[num++] = new byte[][] {array[i], array[j], array[k]};
                    for (int m = k + 1; groups == 4 && m < size; ++m)
                        result[num++] = new byte[][] {array[i], array[j], array[k], array[m]};
                }
            }
        return result;
    }
}
