/*
 * Encodes cards as bytes 0-51 and ranks hands of one, two, three or five cards, where 2 is the top
 * rank and 3 the lowest. classifyHand returns the hand type and reorders the array so that the
 * card that decides comparisons sits at index 0. It uses the rank, value and suit helpers for
 * this. beats classifies two hands the same way, then compares their types and lead cards. The
 * static message holds the text of the last rejection and is shared by every caller.
 */
package com.valsaren.j2me.dig;

/**
 * CardRules: card encoding and hand ranking rules.
 *
 * A card is a value 0-51: card % 13 + 1 is its face number (1 = A, 13 = K)
 * and card / 13 is its suit.
 */
public class CardRules {
    /**
     * Written only when classifyHand rejects a hand; a valid hand leaves the previous text in
     * place, so read it right after a 0 result.
     */
    public static String message = "";

    private CardRules() {
    }

    /**
     * Classify a hand of cards (modifies cards array in-place).
     * Returns 0=invalid, 1=single, 2=pair, 3=triple, 4=straight,
     * 5=flush, 6=full house, 7=four with one, 8=straight flush.
     */
    public static byte classifyHand(byte[] cards) {
        byte type = 0;
        int count = cards.length;
        // More than five cards returns 0 without writing message; a count of 4, or 0, falls to the
        // default branch instead.
        if(count > 5) {
            return type;
        }
        switch (count) {
        case 1:
            type = 1;
            break;
        case 2:
            if (rankOf(cards[0]) == rankOf(cards[1])) {
                type = 2;
                sortByRank(cards, 2);
                break;
            }
            message = "出两张牌必须是一对!";
            break;
        case 3:
            if (rankOf(cards[0]) == rankOf(cards[1]) && rankOf(cards[0]) == rankOf(cards[2])) {
                type = 3;
                sortByRank(cards, 3);
                break;
            }
            message = "出三张牌必须牌面点值一样!";
            break;
        case 5:
            if (isStraight(cards)) {
                type = 4;
                if (isFlush(cards)) {
                    type = 8;
                }
                // Straights stay in value order (K high, A low), not rank order; 10JQKA ends as
                // K,Q,J,10,A.
                sortByValue(cards);
                break;
            }
            if (isFlush(cards)) {
                type = 5; sortByRank(cards, 5);
            } else {
                // After the descending rank sort, equal ranks are adjacent, so the group of three
                // or four sits either at the top or at the bottom; the branches below test each
                // layout.
                sortByRank(cards, cards.length);
                if (rankOf(cards[0]) == rankOf(cards[1])) {
                    if (rankOf(cards[1]) == rankOf(cards[2])) {
                        if (rankOf(cards[2]) == rankOf(cards[3])) {
                            // Four equal at indexes 0-3: the four already lead and the single is
                            // last.
                            type = 7;
                        } else if (rankOf(cards[3]) == rankOf(cards[4])) {
                            type = 6;
                        } else message = "所选五张牌即不是顺子（注意：JQKA2不是顺子，但23456、A2345、10JQKA是顺子），也不是同花、三带二、四带一!";

                    } else {
                            if (rankOf(cards[2]) == rankOf(cards[3]) && rankOf(cards[2]) == rankOf(cards[4])) {
                                // Pair on top and triple below: the rotation gives
                                // [c2,c3,c4,c0,c1], so ranks 2,2,K,K,K become K,K,K,2,2 and index
                                // 0 holds a triple card, as in the other full-house layout.
                                type = 6;
                                byte temp = cards[0];

                                cards[0] = cards[2];
                                cards[2] = cards[4];
                                cards[4] = cards[1];
                                cards[1] = cards[3];
                                cards[3] = temp;
                            } else message = "所选五张牌即不是顺子（注意：JQKA2不是顺子，但23456、A2345、10JQKA是顺子），也不是同花、三带二、四带一!";

                    }
                } else if (rankOf(cards[1]) == rankOf(cards[2])) {
                    if (rankOf(cards[1]) == rankOf(cards[3])) {
                        if (rankOf(cards[1]) == rankOf(cards[4])) {
                            // Single on top and four below: shifting left moves the four to
                            // indexes 0-3 and the single to the end, so 2,9,9,9,9 becomes
                            // 9,9,9,9,2.
                            type = 7;
                            byte temp = cards[0];

                            cards[0] = cards[1];
                            cards[1] = cards[2];
                            cards[2] = cards[3];
                            cards[3] = cards[4];
                            cards[4] = temp;
                        } else
                            message = "所选五张牌既不是顺子（注意：JQKA2不是顺子，但23456、A2345、10JQKA是顺子），也不是同花、三带二、四带一!";

                    } else
                        message = "所选五张牌既不是顺子（注意：JQKA2不是顺子，但23456、A2345、10JQKA是顺子），也不是同花、三带二、四带一!";

                } else
                        message = "所选五张牌既不是顺子（注意：JQKA2不是顺子，但23456、A2345、10JQKA是顺子），也不是同花、三带二、四带一!";

            }
            break;
        default:
            message = "规则不允许出四张牌!";
        }
        return type;
    }

    /** Get the rank value (1-13) of a card: 3=1, ..., K=11, A=12, 2=13. */
    public static byte rankOf(byte card) {
        // A (1) becomes 12 and 2 becomes 13, while 3..K drop by two to 1..11, so card 14 (face 2)
        // ranks 13, above card 0 (ace) at 12.
        if (cardNumber(card) == 1)return 12;
        if (cardNumber(card) == 2)return 13;
        return (byte) (cardNumber(card) - 2);
    }

    /** Get the card number (1-13). A=1, 2=2, 3=3, ... K=13. */
    public static byte cardNumber(byte card) {
        // For a byte 0-51 the result is 1-13; card 25 gives 25 % 13 + 1 = 13 (K), while a -1
        // placeholder gives 0.
        return (byte) ((card % 13) + 1);
    }

    /** Sort cards by number value (descending), tie-break by suit (descending). */
    public static void sortByValue(byte[] cards) {
        // Each i is compared with every j and swapped when cards[j] is smaller, which leaves
        // descending face numbers with A (1) last, at n*n comparisons.
        for (int i = 0; i < cards.length; i++) {
            for (int j = 0; j < cards.length; j++) {
                if (cardNumber(cards[j]) < cardNumber(cards[i])) {
                    byte temp = cards[i];

                    cards[i] = cards[j];
                    cards[j] = temp;
                } else if (cardNumber(cards[j]) == cardNumber(cards[i])) {
                    if (suitOf(cards[j]) < suitOf(cards[i])) {
                        byte temp = cards[i];

                        cards[i] = cards[j];
                        cards[j] = temp;
                    }
                }
            }
        }
    }

    /** Sort first n cards by rank (descending), tie-break by suit (descending). */
    public static void sortByRank(byte[] cards, int count) {
        // Same exchange pattern as sortByValue but by rankOf and only over the first count cards,
        // so 2s come first and 3s last; cards beyond count are untouched.
        for (int i = 0; i < count; i++) {
            for (int j = 0; j < count; j++) {
                if (rankOf(cards[j]) < rankOf(cards[i])) {
                    byte temp = cards[i];

                    cards[i] = cards[j];
                    cards[j] = temp;
                } else if (rankOf(cards[j]) == rankOf(cards[i])) {
                    if (suitOf(cards[j]) < suitOf(cards[i])) {
                        byte temp = cards[i];

                        cards[i] = cards[j];
                        cards[j] = temp;
                    }
                }
            }
        }
    }

    /** Group first n cards by suit, suit 3 first and suit 0 last, keeping their order within a suit. */
    public static void sortBySuit(byte[] cards, int count) {
        // Each buffer holds up to 13 cards, one full suit; suitOf puts every value of 39 and above
        // in the first group.
        byte[] spades = new byte[13];
        byte[] hearts = new byte[13];
        byte[] clubs = new byte[13];
        byte[] diamonds = new byte[13];
        int ns = 0, nh = 0, nc = 0, nd = 0;

        for (int i = 0; i < 13; i++) {
            spades[i] = -1;
            hearts[i] = -1;
            clubs[i] = -1;
            diamonds[i] = -1;
        }

        for (int i = 0; i < count; i++) {
            if (suitOf(cards[i]) == 3) {
                spades[ns] = cards[i];
                ns++;
            } else if (suitOf(cards[i]) == 2) {
                hearts[nh] = cards[i];
                nh++;
            } else if (suitOf(cards[i]) == 1) {
                clubs[nc] = cards[i];
                nc++;
            } else if (suitOf(cards[i]) == 0) {
                diamonds[nd] = cards[i];
                nd++;
            }
        }
        // Groups are copied back as suits 3, 2, 1, 0; since suitOf always returns 0-3, ns+nh+nc+nd
        // equals count and exactly the first count slots are rewritten.
        System.arraycopy(spades, 0, cards, 0, ns);
        System.arraycopy(hearts, 0, cards, ns, nh);
        System.arraycopy(clubs, 0, cards, ns + nh, nc);
        System.arraycopy(diamonds, 0, cards, ns + nh + nc, nd);
    }

    /** Group cards into sets (four-of-a-kind, triples, pairs, then the rest). Lays result into cards array. */
    public static void groupSets(byte[] cards, int count) {
        // Sorting by rank puts equal ranks side by side, so each set below is found as adjacent
        // cards; taken cards become -1, whose rankOf (-2) matches no real rank.
        sortByRank(cards, count);
        int index = 0;
        // Holds the regrouped cards, so count must not exceed 13.
        byte[] result = new byte[13];

        // Find four-of-a-kind
        for (int i = 0; i < count - 3; i++) {
            if (rankOf(cards[i]) == rankOf(cards[i + 1])
                && rankOf(cards[i]) == rankOf(cards[i + 2])
                && rankOf(cards[i]) == rankOf(cards[i + 3])
                && cards[i] != -1) {
                result[index] = cards[i];
                result[index + 1] = cards[i + 1];
                result[index + 2] = cards[i + 2];
                result[index + 3] = cards[i + 3];
                cards[i] = -1;
                cards[i + 1] = -1;
                cards[i + 2] = -1;
                cards[i + 3] = -1;
                index += 4;
            }
        }

        // Find triples
        for (int i = 0; i < count - 2; i++) {
            if (rankOf(cards[i]) == rankOf(cards[i + 1])
                && rankOf(cards[i]) == rankOf(cards[i + 2])
                && cards[i] != -1) {
                result[index] = cards[i];
                result[index + 1] = cards[i + 1];
                result[index + 2] = cards[i + 2];
                cards[i] = -1;
                cards[i + 1] = -1;
                cards[i + 2] = -1;
                index += 3;
            }
        }

        // Find pairs
        for (int i = 0; i < count - 1; i++) {
            if (rankOf(cards[i]) == rankOf(cards[i + 1]) && cards[i] != -1) {
                result[index] = cards[i];
                result[index + 1] = cards[i + 1];
                cards[i] = -1;
                cards[i + 1] = -1;
                index += 2;
            }
        }

        // Add remaining cards
        for (int i = 0; i < count; i++) {
            if (cards[i] != -1) {
                result[index] = cards[i];
                index++;
            }
        }

        // Copies count cards back; sorted ranks 2,2,9,7,7,7 come out as 7,7,7,2,2,9.
        System.arraycopy(result, 0, cards, 0, count);
    }

    /** Sort the 5 cards by value and check if they form a straight (A2345 and 10JQKA included). */
    public static boolean isStraight(byte[] cards) {
        // Sorting changes the caller's array and needs at least five cards; A2345 reads 5,4,3,2,1
        // and passes the step-by-one test, while JQKA2 reads K,Q,J,2,A and fails both tests.
        sortByValue(cards);
        if (cardNumber(cards[0]) == cardNumber(cards[1]) + 1
            && cardNumber(cards[1]) == cardNumber(cards[2]) + 1
            && cardNumber(cards[2]) == cardNumber(cards[3]) + 1
            && cardNumber(cards[3]) == cardNumber(cards[4]) + 1) {
            return true;
        }
        // Special case: 10-J-Q-K-A (13,12,11,10,1)
        if (cardNumber(cards[0]) == 13
            && cardNumber(cards[1]) == 12
            && cardNumber(cards[2]) == 11
            && cardNumber(cards[3]) == 10
            && cardNumber(cards[4]) == 1) {
            return true;
        }
        return false;
    }

    /** Check if the first 5 cards are all the same suit (flush). */
    public static boolean isFlush(byte[] cards) {
        if (suitOf(cards[0]) == suitOf(cards[1])
            && suitOf(cards[0]) == suitOf(cards[2])
            && suitOf(cards[0]) == suitOf(cards[3])
            && suitOf(cards[0]) == suitOf(cards[4])) {
            return true;
        }
        return false;
    }

    /** Suit index 0-3 of a card (card / 13, anything above 2 counts as 3). */
    public static byte suitOf(byte card) {
        // Integer division gives suit 0 for 0-12, 1 for 13-25, 2 for 26-38 and 3 for 39-51.
        switch (card / 13) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return 3;
        }
    }

    /** True if card1 is strictly lower-ranked than card2 (rank ascending, suit ascending tie-break). */
    public static boolean isLowerCard(byte card1, byte card2) {
        // A 3 (rank 1) is lower than any 4 (rank 2) whatever the suits; two 8s fall back to
        // comparing suits.
        if (rankOf(card1) < rankOf(card2)) {
            return true;
        }
        if (rankOf(card1) == rankOf(card2) && suitOf(card1) < suitOf(card2)) {
            return true;
        }
        return false;
    }

    /**
     * True if prevCards is a valid hand of the same size that ranks above playerCards.
     * Side effect: classifying and sorting reorders both arrays.
     */
    public static boolean beats(byte[] playerCards, byte[] prevCards) {
        // Both arrays are reordered here, and either call may overwrite message.
        byte playerType = classifyHand(playerCards);
        byte prevType = classifyHand(prevCards);

        if (prevType == 0) {
            return false;
        }
        // Lengths are checked after classifying, so a size mismatch still reorders both arrays.
        if (playerCards.length != prevCards.length) {
            return false;
        }
        // Singles, pairs and triples need matching types and compare only index 0, the highest
        // card after classifyHand's rank sort.
        if (playerType != 1 && playerType != 2 && playerType != 3) {
        } else if (isLowerCard(playerCards[0], prevCards[0]) && playerType == prevType) {
            return true;
        }
        // Among five-card hands, a lower type number is beaten by any higher one; a straight (4)
        // loses to a flush (5).
        if (playerCards.length == 5 && playerType < prevType) {
            return true;
        }
        if (playerCards.length == 5 && playerType == prevType) {
            // For four-with-one and full house, classifyHand moved the set to index 0, so the set
            // card alone decides.
            if ((playerType == 7 || playerType == 6) && isLowerCard(playerCards[0], prevCards[0])) {
                return true;
            }
            if (playerType == 5 || playerType == 8 || playerType == 4) {
                // Straights and flushes are compared by their highest-ranked card, so both are
                // re-sorted by rank first.
                sortByRank(playerCards, playerCards.length);
                sortByRank(prevCards, prevCards.length);
                if (isLowerCard(playerCards[0], prevCards[0])) {
                    return true;
                }
                // Reached only when the player's card is not lower; both arrays end in value
                // order.
                sortByValue(playerCards);
                sortByValue(prevCards);
            }
        }
        return false;
    }
}
