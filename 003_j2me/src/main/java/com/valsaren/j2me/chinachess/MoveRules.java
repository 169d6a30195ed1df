package com.valsaren.j2me.chinachess;

import com.valsaren.j2me.BasicGameCanvas;

import java.util.Vector;

/**
 * Contains the rules for which moves are legal and illegal. Also evaluates
 * check and whether a check can be escaped.
 */
public class MoveRules
{

	/**
	 * This object contains the chess board with all the pieces on it.
	 */
	static private BoardPosition[][] board = ChessBoard.board;

	/**
	 * Not instantiable, all rules are static.
	 */
	private MoveRules( )
	{
		super( );
	}

	/**
	 * Returns whether or not the supplied move leaves the indicated side in
	 * check.
	 * @param from BoardPosition moving from
	 * @param to BoardPosition moving to
	 * @param side side to check if is in check
	 * @return true if the move leaves 'side' in check, false otherwise
	 */
	static public boolean leavesInCheck( BoardPosition from, BoardPosition to,
			byte side )
	{
		// The board is changed in place for the test and restored afterwards, so nothing else may
		// read or change it while the call runs. isInCheck sees the position as if the move had
		// been played, with any captured piece held in toPiece until it is put back.
		Piece fromPiece = from.getPiece( );
		Piece toPiece = to.getPiece( );
		// A target holding a piece of the tested side returns false at once. That reads as "not in
		// check", not as "legal", so the target's owner must be tested separately wherever
		// legality matters.
		if( toPiece != null && toPiece.getIndex( ) == side ) { return false; }
		to.setPiece( fromPiece );
		from.setPiece( (Piece) null );
		boolean inCheck = MoveRules.isInCheck( side );
		to.setPiece( toPiece );
		from.setPiece( fromPiece );
		return inCheck;
	}// end leavesInCheck

	/**
	 * Returns whether or not the two squares form a valid move.
	 * @param from BoardPosition the piece is moving from
	 * @param to BoardPosition the piece is moving to
	 * @return true iff the move is valid by chess rules, false if not.
	 */
	static public boolean isValidMove( BoardPosition from, BoardPosition to )
	{
		// All rules here are written from the player's point of view. The player's half is rows 5
		// to 9 and advances toward row 0, and the palace is columns 3 to 5 of rows 7 to 9. The
		// board is indexed [row][column] with 10 rows and 9 columns.
		byte PLAYER_SIDE = ( (BasicGameCanvas) MIDletChess.boardCanvas ).side;
		byte pieceType = from.getPiece( ).getKind( );
		byte fromColumn = from.getColumn( ), fromRow = from.getRow( ), toColumn = to
				.getColumn( ), toRow = to.getRow( );
		// A move onto one of the player's own pieces is never valid, whatever kind is moving.
		if( to.getPiece( ) != null
				&& to.getPiece( ).getIndex( ) == PLAYER_SIDE ) { return false; }
		// Kind codes used throughout this class: 0 general, 1 advisor, 2 elephant, 3 knight, 4
		// rook, 5 soldier, 6 cannon. Any other kind falls through to the final return true.
		if( pieceType == 5 )
		{// SOLDIER
			// Rows 5 to 9 lie before the river for the player, so a soldier there may only move
			// along its column. From row 4 toward row 0 it may also step sideways.
			if( fromRow > 4 // BEFORE THE RIVER ONLY STRAIGHT AHEAD
					&& fromColumn != toColumn )
			{
				return false;
			}
			// Forward is toward row 0, so a larger target row means a backward move.
			if( toRow > fromRow ) // CAN'T MOVE BACKWARD
			{
				return false;
			}
			if( Math.abs( fromColumn - toColumn ) == 1 // NO JUMPING
					&& fromRow == toRow )
			{
				return true; // HORIZONTAL OKAY
			}
			if( Math.abs( fromRow - toRow ) == 1 // NO JUMPING
					&& fromColumn == toColumn )
			{
				return true; // VERTICAL OKAY
			}
			return false;
		}// end soldier
		else if( pieceType == 6 )
		{// CANNON
			if( fromColumn == toColumn // SAME COLUMN
			|| fromRow == toRow ) // SAME ROW
			{
				int piecesJumped = 0;
				// With a piece on the target, the cannon must jump exactly one piece. This also
				// covers a target right next to it: nothing lies between, the count stays 0, and
				// the adjacent capture is rejected. Example: a cannon on column 1 capturing on
				// column 4, with one piece on column 2 or 3, gives piecesJumped 1.
				if( fromColumn + 1 <= toColumn
						&& to.getPiece( ) != null ) // LEFT TO RIGHT CHECK
				{
					for( int i = fromColumn + 1; i < toColumn; i++ )
					// PIECES BETWEEN FROM AND TO
					{
						// Along a row, the column index varies while the row stays fromRow.
						if( board[fromRow][i].getPiece( ) != null )
							piecesJumped++;
					} // END FOR
					if( piecesJumped != 1 ) return false;
				}// END RIGHT
				if( toColumn + 1 <= fromColumn
						&& to.getPiece( ) != null ) // RIGHT TO LEFT CHECK
				{
					piecesJumped = 0;
					for( int i = toColumn + 1; i < fromColumn; i++ )
					// PIECES BETWEEN FROM AND TO
					{
						if( board[fromRow][i].getPiece( ) != null )
							piecesJumped++;
					} // END FOR
					if( piecesJumped != 1 ) return false;
				}// END LEFT
				if( fromRow + 1 <= toRow
						&& to.getPiece( ) != null ) // TOP TO BOTTOM CHECK
				{
					piecesJumped = 0;
					for( int i = fromRow + 1; i < toRow; i++ )
					// PIECES BETWEEN FROM AND TO
					{
						if( board[i][fromColumn].getPiece( ) != null )
							piecesJumped++;
					} // END FOR
					if( piecesJumped != 1 ) return false;
				}// END BOTTOM
				if( toRow + 1 <= fromRow
						&& to.getPiece( ) != null ) // BOTTOM TO TOP CHECK
				{
					piecesJumped = 0;
					for( int i = toRow + 1; i < fromRow; i++ )
					// PIECES BETWEEN FROM AND TO
					{
						if( board[i][fromColumn].getPiece( ) != null )
							piecesJumped++;
					} // END FOR
					if( piecesJumped != 1 ) return false;
				}// END TOP
				// With an empty target the path must be clear. An adjacent empty square skips
				// these tests because nothing can lie between.
				if( fromColumn + 1 < toColumn
						&& to.getPiece( ) == null ) // LEFT TO RIGHT CHECK
				{
					piecesJumped = 0;
					for( int i = fromColumn + 1; i < toColumn; i++ )
					// PIECES BETWEEN FROM AND TO
					{
						if( board[fromRow][i].getPiece( ) != null )
							piecesJumped++;
					} // END FOR
					if( piecesJumped != 0 ) return false;
				}// END RIGHT
				if( toColumn + 1 < fromColumn
						&& to.getPiece( ) == null ) // RIGHT TO LEFT CHECK
				{
					piecesJumped = 0;
					for( int i = toColumn + 1; i < fromColumn; i++ )
					// PIECES BETWEEN FROM AND TO
					{
						if( board[fromRow][i].getPiece( ) != null )
							piecesJumped++;
					} // END FOR
					if( piecesJumped != 0 ) return false;
				}// END LEFT
				if( fromRow + 1 < toRow
						&& to.getPiece( ) == null ) // TOP TO BOTTOM CHECK
				{
					piecesJumped = 0;
					for( int i = fromRow + 1; i < toRow; i++ )
					// PIECES BETWEEN FROM AND TO
					{
						if( board[i][fromColumn].getPiece( ) != null )
							piecesJumped++;
					} // END FOR
					if( piecesJumped != 0 ) return false;
				}// END BOTTOM
				if( toRow + 1 < fromRow
						&& to.getPiece( ) == null ) // BOTTOM TO TOP CHECK
				{
					piecesJumped = 0;
					for( int i = toRow + 1; i < fromRow; i++ )
					// PIECES BETWEEN FROM AND TO
					{
						if( board[i][fromColumn].getPiece( ) != null )
							piecesJumped++;
					} // END FOR
					if( piecesJumped != 0 ) return false;
				}// END TOP
				return true;
			}// END IN A LINE
			return false;
		}// end cannon
		else if( pieceType == 4 )
		{// ROOK
			if( fromColumn == toColumn // SAME COLUMN
			|| fromRow == toRow ) // SAME ROW
			{
				// Only the loops matching the move's direction iterate; the others start above
				// their end. The total must stay 0, so any piece strictly between stops the rook.
				int piecesJumped = 0;
				for( int i = fromColumn + 1; i < toColumn; i++ )
				// LEFT TO RIGHT CHECK
				{
					if( board[fromRow][i].getPiece( ) != null )
						piecesJumped++;
				} // END FOR
				for( int i = toColumn + 1; i < fromColumn; i++ )
				// RIGHT TO LEFT CHECK
				{
					if( board[fromRow][i].getPiece( ) != null )
						piecesJumped++;
				} // END FOR
				for( int i = fromRow + 1; i < toRow; i++ )
				// TOP TO BOTTOM CHECK
				{
					if( board[i][fromColumn].getPiece( ) != null )
						piecesJumped++;
				} // END FOR
				for( int i = toRow + 1; i < fromRow; i++ )
				// BOTTOM TO TOP CHECK
				{
					if( board[i][fromColumn].getPiece( ) != null )
						piecesJumped++;
				} // END FOR
				if( piecesJumped != 0 ) return false;
				return true;
			}// END IN A LINE
			return false;
		}// end rook
		else if( pieceType == 3 )
		{// KNIGHT
			// The leg is the square next to the knight in the direction of its two-square stride,
			// and a piece there blocks the move. Example: from row 9 column 1 to row 7 column 2,
			// fromRow - toRow is 2 and the leg is row 8 column 1.
			if( fromColumn - toColumn == 2 // blocks left
			&& board[fromRow][fromColumn - 1].getPiece( ) != null )
			{
				return false;
			} // blocks right
			if( fromColumn - toColumn == -2
					&& board[fromRow][fromColumn + 1].getPiece( ) != null )
			{
				return false;
			} // blocks top
			if( fromRow - toRow == 2
					&& board[fromRow - 1][fromColumn].getPiece( ) != null )
			{
				return false;
			} // blocks bottom
			if( fromRow - toRow == -2
					&& board[fromRow + 1][fromColumn].getPiece( ) != null )
			{
				return false;
			} // two columns, one row
			if( Math.abs( fromColumn - toColumn ) == 2
					&& Math.abs( fromRow - toRow ) == 1 )
			{
				return true;
			} // one column, two rows
			if( Math.abs( fromColumn - toColumn ) == 1
					&& Math.abs( fromRow - toRow ) == 2 )
			{ return true; }
			return false;
		}// end knight
		else if( pieceType == 2 )
		{// ELEPHANT
			// CHECK IF BLOCKED IMMEDIATE UPLEFT/TOPLEFT
			if( fromColumn - toColumn == 2 && toRow < fromRow
					&& board[fromRow - 1][fromColumn - 1].getPiece( ) != null )
			{
				return false;
			}
			// CHECK IF BLOCKED IMMEDIATE DOWN LEFT/BOTTOMLEFT
			if( fromColumn - toColumn == 2 && toRow > fromRow
					&& board[fromRow + 1][fromColumn - 1].getPiece( ) != null )
			{
				return false;
			}
			// CHECK IF BLOCKED IMMEDIATE UP RIGHT/TOPRIGHT
			if( fromColumn - toColumn == -2 && toRow < fromRow
					&& board[fromRow - 1][fromColumn + 1].getPiece( ) != null )
			{
				return false;
			}
			// CHECK IF BLOCKED IMMEDIATE DOWN RIGHT/BOTTOMRIGHT
			if( fromColumn - toColumn == -2 && toRow > fromRow
					&& board[fromRow + 1][fromColumn + 1].getPiece( ) != null )
			{
				return false;
			} // END SETTING UP BLOCKS
			// The eye checks above look at the diagonal midpoint of a two-by-two step. Example:
			// from row 9 column 2 to row 7 column 4 the eye is row 8 column 3. Row 5 is the last
			// row on the player's side of the river, so an elephant never crosses it.
			if( toRow < 5 ) return false;// CAN'T CROSS THE RIVER
			// FINALLY CHECK IF IT'S A VALID MOVE TO BEGIN WITH
			if( Math.abs( fromColumn - toColumn ) == 2
					&& Math.abs( fromRow - toRow ) == 2 )
			{
				return true;
			}
			return false;
		}// end elephant
		else if( pieceType == 1 )
		{// ADVISOR
			// Advisor and general share the palace, columns 3 to 5 and rows 7 to 9.
			if( toColumn != 3 && toColumn != 4 // MUST STAY IN THE
			&& toColumn != 5 ) // PALACE COLUMNS
			{
				return false;
			}
			if( toRow != 7 && toRow != 8 // MUST STAY IN THE
			&& toRow != 9 ) // PALACE ROWS
			{
				return false;
			} // ONE STEP DIAGONALLY
			// The advisor steps one square diagonally. Together with the palace bounds, this
			// leaves only the four corners and the centre.
			if( Math.abs( fromColumn - toColumn ) == 1
					&& Math.abs( fromRow - toRow ) == 1 )
			{
				return true;
			}
			return false;
		}// end advisor
		else if( pieceType == 0 )
		{// KING
			if( toColumn != 3 && toColumn != 4 // MUST STAY IN THE
			&& toColumn != 5 ) // PALACE COLUMNS
			{
				return false;
			}
			if( toRow != 7 && toRow != 8 // MUST STAY IN THE
			&& toRow != 9 ) // PALACE ROWS
			{
				return false;
			} // MOVING HORIZONTALLY
			// The general steps one square along a row or column inside the palace.
			if( Math.abs( fromColumn - toColumn ) == 1 && fromRow == toRow )
			{
				return true;
			} // MOVING VERTICALLY
			if( Math.abs( fromRow - toRow ) == 1 && fromColumn == toColumn )
			{
				return true;
			}
			return false;
		}// end king
		return true;
	}// end isValidMove

	/**
	 * Returns whether or not the supplied side is in check.
	 * @param side the side to check for
	 * @return true if the side is in check, false otherwise
	 */
	static public boolean isInCheck( byte side )
	{
		// Only the first attacker is needed to decide, so findAttackers is told to stop early.
		Vector attackers = findAttackers( side, false );
		if( attackers != null && attackers.size( ) > 0 )
		{
			return true;
		}
		else
		{
			return false;
		}
	}// end inCheck

	/**
	 * Finds all of the pieces that are attacking the general of the indicated
	 * side.
	 * @param side the side to check for
	 * @param all true to get ALL pieces attacking, false to just return the
	 * first found
	 * @return Vector of BoardPositions that are attacking the general
	 */
	static public Vector findAttackers( byte side, boolean all )
	{
		// The vector returned is never null; with all false it holds at most the first attacker
		// found. Tests run in a fixed order: soldiers, the open file ahead, the two squares
		// behind, the row to the left and to the right, then the eight knight squares.
		Vector attackers = new Vector( 1, 1 );
		boolean forward;
		int rank = 0;
		int column = 0;
		byte PLAYER_SIDE = ( (BasicGameCanvas) MIDletChess.boardCanvas ).side;
		// forward is true when the general under test is the player's. That general stands in rows
		// 7 to 9 and is attacked from lower rows; otherwise the general sits in rows 0 to 2.
		if( PLAYER_SIDE == side ) // FORWARD IS TOWARD ZERO
		{
			forward = true;
		}
		else
		{
			forward = false;
		}
		BoardPosition square = null;
		BoardPosition blockerOne = null;
		BoardPosition blockerTwo = null;
		Piece piece = null;
		Piece blockerPiece = null;
		// finds the general, always in column 3, 4 or 5
		if( !forward )
		{
			// The labelled break leaves rank and column on the general's square. Both searches
			// rely on the general staying in palace columns 3 to 5.
			findGeneral: for( rank = 0; rank < 3; rank++ )
			{
				for( column = 3; column < 6; column++ )
				{
					piece = board[rank][column].getPiece( );
					if( piece != null && piece.getKind( ) == 0 )
					{
						break findGeneral;
					}
				}// end for column
			}// end for rank
		}// end if general is in rows 0 to 2
		else
		{
			findGeneral: for( rank = 7; rank < 10; rank++ )
			{
				for( column = 3; column < 6; column++ )
				{
					piece = board[rank][column].getPiece( );
					if( piece != null && piece.getKind( ) == 0 )
					{
						break findGeneral;
					}
				}// end for column
			}// end for rank
		}// end else, general is in rows 7 to 9

		// CHECK FOR SOLDIERS IN FRONT OF THE GENERAL
		if( forward )
		{
			// A soldier attacks straight ahead, so the only threat from the front is the square
			// directly before the general, on the opponent's side.
			square = board[rank - 1][column];
		}// end if forward is toward zero
		else
		{
			square = board[rank + 1][column];
		}
		piece = square.getPiece( );
		if( piece != null ) // THERE'S SOMETHING HERE
		{
			if( piece.getKind( ) == 5 ) // WE HAVE A SOLDIER
			{
				if( isOpposingPiece( forward, piece, PLAYER_SIDE ) ) // SOMETHING
																	// IS IN
																	// HARM'S
																	// WAY
				{
					if( attackers.indexOf( square ) < 0 ) // square
															// NOT
															// IN
															// vector
					{
						attackers.addElement( square );
					}
					if( !all )
					{
						return attackers;
					} // return first attacker found
				}
			}// end if if soldier
		}// end if there is something there
		// CHECK FOR SOLDIERS TO THE LEFT OF THE GENERAL
		blockerOne = board[rank][column - 1];
		// An enemy soldier level with the general has crossed the river and may step sideways onto
		// it.
		piece = blockerOne.getPiece( );
		if( piece != null ) // THERE'S SOMETHING HERE
		{
			if( piece.getKind( ) == 5 ) // WE HAVE A SOLDIER
			{
				if( isOpposingPiece( forward, piece, PLAYER_SIDE ) ) // SOMETHING
																	// IS IN
																	// HARM'S
																	// WAY
				{
					if( attackers.indexOf( blockerOne ) < 0 ) // square
																// NOT
																// IN
																// vector
					{
						attackers.addElement( blockerOne );
					} // add this one
					if( !all )
					{
						return attackers;
					} // return first attacker found
				}
			}// end if if soldier
		}// end if there is something there
		// CHECK FOR SOLDIERS TO THE RIGHT OF THE GENERAL
		blockerOne = board[rank][column + 1];
		piece = blockerOne.getPiece( );
		if( piece != null ) // THERE'S SOMETHING HERE
		{
			if( piece.getKind( ) == 5 ) // WE HAVE A SOLDIER
			{
				if( isOpposingPiece( forward, piece, PLAYER_SIDE ) ) // SOMETHING
																	// IS IN
																	// HARM'S
																	// WAY
				{
					if( attackers.indexOf( blockerOne ) < 0 ) // square
																// NOT
																// IN
																// vector
					{
						attackers.addElement( blockerOne );
					}
					if( !all )
					{
						return attackers;
					} // return first attacker found
				}
			}// end if if soldier
		}// end if there is something there
		// CHECK FOR THE GENERAL, ROOKS OR CANNONS IN FRONT OF THE GENERAL
		if( forward )
		{
			blockerOne = null;
			blockerTwo = null;
			// Walking away from the general along its file, the first piece met attacks if it is a
			// rook or the other general. The second piece attacks if it is a cannon using the
			// first as its screen.
			for( int i = rank - 1; i >= 0; i-- )
			{
				square = board[i][column];
				piece = square.getPiece( );
				if( blockerOne == null && piece != null )
				{
					blockerOne = square;
				}
				else if( blockerOne != null && piece != null )
				{
					blockerTwo = square;
					break;
				}
			}// end for i from the row in front down to zero
		}// end if forward
		else
		{ // else backward
			blockerOne = null;
			blockerTwo = null;
			for( int i = rank + 1; i < 10; i++ )
			{
				square = board[i][column];
				piece = square.getPiece( );
				if( blockerOne == null && piece != null )
				{
					blockerOne = square;
				}
				else if( blockerOne != null && piece != null )
				{
					blockerTwo = square;
					break;
				}
			}// end for i from the row in front up to the end
		}
		// NOW THAT WE HAVE OUR BLOCKERS
		// CHECK THE FIRST ONE, FIRST
		blockerPiece = null;
		if( blockerOne != null ) // there is at least one piece
									// in the way
		{
			blockerPiece = blockerOne.getPiece( );
		}
		if( blockerPiece != null )
		{
			if( blockerPiece.getKind( ) == 0
					|| blockerPiece.getKind( ) == 4 )
			// FACING GENERAL OR ROOK
			{
				if( isOpposingPiece( forward, blockerPiece, PLAYER_SIDE ) ) // SOMETHING
				// IS
				// IN
				// HARM'S WAY
				{
					if( attackers.indexOf( blockerOne ) < 0 ) // square
					// NOT IN
					// vector
					{
						attackers.addElement( blockerOne );
					}
					if( !all )
					{
						return attackers;
					} // return first attacker found
				}
			}// end if general or rook
		}// end if there is something there
		// CHECK THE SECOND ONE SECOND
		blockerPiece = null;
		if( blockerTwo != null ) // there is at least two pieces
									// in the way
		{
			blockerPiece = blockerTwo.getPiece( );
		}
		if( blockerPiece != null )
		{
			if( blockerPiece.getKind( ) == 6 ) // CANNON
			{
				if( isOpposingPiece( forward, blockerPiece, PLAYER_SIDE ) ) // SOMETHING
				// IS
				// IN
				// HARM'S WAY
				{
					if( attackers.indexOf( blockerTwo ) < 0 ) // square
					// NOT IN
					// vector
					{
						attackers.addElement( blockerTwo );
					}
					if( !all )
					{
						return attackers;
					} // return first attacker found
				}
			}// end if cannon
		}// end if there is something there
		// CHECK FOR A ROOK OR CANNON DIRECTLY BEHIND THE GENERAL
		blockerPiece = null;
		blockerOne = null;
		blockerTwo = null;

		// Behind the general at most two rows remain inside the palace, and the bounds keep both
		// indexes on the board. A rook is looked for on the nearest occupied square behind and a
		// cannon on the second, screened by the first.
		if( forward && rank < 9 )
		{
			blockerOne = board[rank + 1][column];
		}
		if( forward && rank < 8 )
		{
			blockerTwo = board[rank + 2][column];
		}
		if( !forward && rank > 0 )
		{
			blockerOne = board[rank - 1][column];
		}
		if( !forward && rank > 1 )
		{
			blockerTwo = board[rank - 2][column];
		}
		if( blockerOne != null && blockerOne.getPiece( ) == null )
		{
			blockerOne = blockerTwo;
			blockerTwo = null;
		}
		// NOW THAT WE HAVE OUR BLOCKERS (ROOKS AND CANNONS)
		// CHECK THE FIRST ONE, FIRST
		blockerPiece = null;
		if( blockerOne != null ) // there is at least one piece
									// in the way
		{
			blockerPiece = blockerOne.getPiece( );
		}
		if( blockerPiece != null )
		{
			if( blockerPiece.getKind( ) == 4 ) // ROOK
			{
				if( isOpposingPiece( forward, blockerPiece, PLAYER_SIDE ) ) // SOMETHING
				// IS
				// IN
				// HARM'S WAY
				{
					if( attackers.indexOf( blockerOne ) < 0 ) // square
					// NOT IN
					// vector
					{
						attackers.addElement( blockerOne );
					}
					if( !all )
					{
						return attackers;
					} // return first attacker found
				}
			}// end if if rook
		}// end if there is something there
		// CHECK THE SECOND ONE SECOND
		blockerPiece = null;
		if( blockerTwo != null ) // there is at least two pieces
									// in the way
		{
			blockerPiece = blockerTwo.getPiece( );
		}
		if( blockerPiece != null )
		{
			if( blockerPiece.getKind( ) == 6 ) // CANNON
			{
				if( isOpposingPiece( forward, blockerPiece, PLAYER_SIDE ) ) // SOMETHING
				// IS
				// IN
				// HARM'S WAY
				{
					if( attackers.indexOf( blockerTwo ) < 0 ) // square
					// NOT IN
					// vector
					{
						attackers.addElement( blockerTwo );
					}
					if( !all )
					{
						return attackers;
					} // return first attacker found
				}
			}// end if if cannon
		}// end if there is something there
		// CHECK FOR ROOKS AND CANNONS TO THE LEFT OF THE GENERAL
		blockerPiece = null;
		blockerOne = null;
		blockerTwo = null;
		// Same first and second piece rule as along the file, except that only a rook counts as
		// the first piece here.
		for( int i = column - 1; i >= 0; i-- )
		{
			square = board[rank][i];
			piece = square.getPiece( );
			if( blockerOne == null && piece != null )
			{
				blockerOne = square;
			}
			else if( blockerOne != null && piece != null )
			{
				blockerTwo = square;
				break;
			}
		}
		// NOW THAT WE HAVE OUR BLOCKERS (ROOKS AND CANNONS)
		// CHECK THE FIRST ONE, FIRST
		blockerPiece = null;
		if( blockerOne != null ) // there is at least one piece
									// in the way
		{
			blockerPiece = blockerOne.getPiece( );
		}
		if( blockerPiece != null )
		{
			if( blockerPiece.getKind( ) == 4 ) // ROOK
			{
				if( isOpposingPiece( forward, blockerPiece, PLAYER_SIDE ) ) // SOMETHING
				// IS
				// IN
				// HARM'S WAY
				{
					if( attackers.indexOf( blockerOne ) < 0 ) // square
					// NOT IN
					// vector
					{
						attackers.addElement( blockerOne );
					}
					if( !all )
					{
						return attackers;
					} // return first attacker found
				}
			}// end if if rook
		}// end if there is something there
		// CHECK THE SECOND ONE SECOND
		blockerPiece = null;
		if( blockerTwo != null ) // there is at least two pieces
									// in the way
		{
			blockerPiece = blockerTwo.getPiece( );
		}
		if( blockerPiece != null )
		{
			if( blockerPiece.getKind( ) == 6 ) // CANNON
			{
				if( isOpposingPiece( forward, blockerPiece, PLAYER_SIDE ) ) // SOMETHING
				// IS
				// IN
				// HARM'S WAY
				{
					if( attackers.indexOf( blockerTwo ) < 0 ) // square
					// NOT IN
					// vector
					{
						attackers.addElement( blockerTwo );
					}
					if( !all )
					{
						return attackers;
					} // return first attacker found
				}
			}// end if if cannon
		}// end if there is something there
		// CHECK FOR ROOKS AND CANNONS TO THE RIGHT OF THE GENERAL
		blockerPiece = null;
		blockerOne = null;
		blockerTwo = null;
		for( int i = column + 1; i < 9; i++ )
		{
			square = board[rank][i];
			piece = square.getPiece( );
			if( blockerOne == null && piece != null )
			{
				blockerOne = square;
			}
			else if( blockerOne != null && piece != null )
			{
				blockerTwo = square;
				break;
			}
		}
		// NOW THAT WE HAVE OUR BLOCKERS (ROOKS AND CANNONS)
		// CHECK THE FIRST ONE, FIRST
		blockerPiece = null;
		if( blockerOne != null ) // there is at least one piece
									// in the way
		{
			blockerPiece = blockerOne.getPiece( );
		}
		if( blockerPiece != null )
		{
			if( blockerPiece.getKind( ) == 4 ) // ROOK
			{
				if( isOpposingPiece( forward, blockerPiece, PLAYER_SIDE ) ) // SOMETHING
				// IS
				// IN
				// HARM'S WAY
				{
					if( attackers.indexOf( blockerOne ) < 0 ) // square
					// NOT IN
					// vector
					{
						attackers.addElement( blockerOne );
					}
					if( !all )
					{
						return attackers;
					} // return first attacker found
				}
			}// end if if rook
		}// end if there is something there
		// CHECK THE SECOND ONE SECOND
		blockerPiece = null;
		if( blockerTwo != null ) // there is at least two pieces
									// in the way
		{
			blockerPiece = blockerTwo.getPiece( );
		}
		if( blockerPiece != null )
		{
			if( blockerPiece.getKind( ) == 6 ) // CANNON
			{
				if( isOpposingPiece( forward, blockerPiece, PLAYER_SIDE ) ) // SOMETHING
				// IS
				// IN
				// HARM'S WAY
				{
					if( attackers.indexOf( blockerTwo ) < 0 ) // square
					// NOT IN
					// vector
					{
						attackers.addElement( blockerTwo );
					}
					if( !all )
					{
						return attackers;
					} // return first attacker found
				}
			}// end if if cannon
		}// end if there is something there
		// CHECK FOR KNIGHTS AROUND THE GENERAL
		// CHECK FOR KNIGHTS ONE UP AND TWO TO THE LEFT
		if( rank > 0 && column > 1
				&& board[rank - 1][column - 1].getPiece( ) == null )
		{
			// This knight's leg is rank-1, column-1, the diagonal neighbour of the general. The
			// knight two up and one left shares that same leg, so both tests read one square.
			blockerOne = board[rank - 1][column - 2];
			piece = blockerOne.getPiece( );
			if( piece != null ) // there is something there
			{
				if( piece.getKind( ) == 3 ) // KNIGHT FOUND
				{
					if( isOpposingPiece( forward, piece, PLAYER_SIDE ) ) // SOMETHING
					// IS
					// IN
					// HARM'S WAY
					{
						if( attackers.indexOf( blockerOne ) < 0 ) // square
						// NOT IN
						// vector
						{
							attackers.addElement( blockerOne );
						}
						if( !all )
						{
							return attackers;
						}
					}// end if opposing piece
				}// end if if knight
			}// end if piece is there
		}
		// CHECK FOR KNIGHTS TWO UP AND ONE TO THE LEFT
		if( rank > 1 && column > 0
				&& board[rank - 1][column - 1].getPiece( ) == null )
		{
			blockerOne = board[rank - 2][column - 1];
			piece = blockerOne.getPiece( );
			if( piece != null ) // there is something there
			{
				if( piece.getKind( ) == 3 ) // KNIGHT FOUND
				{
					if( isOpposingPiece( forward, piece, PLAYER_SIDE ) ) // SOMETHING
					// IS
					// IN
					// HARM'S WAY
					{
						if( attackers.indexOf( blockerOne ) < 0 ) // square
						// NOT IN
						// vector
						{
							attackers.addElement( blockerOne );
						}
						if( !all )
						{
							return attackers;
						}
					}// end if opposing piece
				}// end if if knight
			}// end if piece is there
		}
		// CHECK FOR KNIGHTS TWO UP AND ONE TO THE RIGHT
		if( rank > 1 && column < 8
				&& board[rank - 1][column + 1].getPiece( ) == null )
		{
			blockerOne = board[rank - 2][column + 1];
			piece = blockerOne.getPiece( );
			if( piece != null ) // there is something there
			{
				if( piece.getKind( ) == 3 ) // KNIGHT FOUND
				{
					if( isOpposingPiece( forward, piece, PLAYER_SIDE ) ) // SOMETHING
					// IS
					// IN
					// HARM'S WAY
					{
						if( attackers.indexOf( blockerOne ) < 0 ) // square
						// NOT IN
						// vector
						{
							attackers.addElement( blockerOne );
						}
						if( !all )
						{
							return attackers;
						}
					}// end if opposing piece
				}// end if if knight
			}// end if piece is there
		}
		// CHECK FOR KNIGHTS ONE UP AND TWO TO THE RIGHT
		if( rank > 1 && column < 7
				&& board[rank - 1][column + 1].getPiece( ) == null )
		{
			blockerOne = board[rank - 1][column + 2];
			piece = blockerOne.getPiece( );
			if( piece != null ) // there is something there
			{
				if( piece.getKind( ) == 3 ) // KNIGHT FOUND
				{
					if( isOpposingPiece( forward, piece, PLAYER_SIDE ) ) // SOMETHING
					// IS
					// IN
					// HARM'S WAY
					{
						if( attackers.indexOf( blockerOne ) < 0 ) // square
						// NOT IN
						// vector
						{
							attackers.addElement( blockerOne );
						}
						if( !all )
						{
							return attackers;
						}
					}// end if opposing piece
				}// end if if knight
			}// end if piece is there
		}
		// CHECK FOR KNIGHTS ONE DOWN AND TWO TO THE RIGHT
		if( rank < 9 && column < 7
				&& board[rank + 1][column + 1].getPiece( ) == null )
		{
			// Below the general the legs are rank+1 with column+1 or column-1, mirroring the
			// checks above.
			blockerOne = board[rank + 1][column + 2];
			piece = blockerOne.getPiece( );
			if( piece != null ) // there is something there
			{
				if( piece.getKind( ) == 3 ) // KNIGHT FOUND
				{
					if( isOpposingPiece( forward, piece, PLAYER_SIDE ) ) // SOMETHING
					// IS
					// IN
					// HARM'S WAY
					{
						if( attackers.indexOf( blockerOne ) < 0 ) // square
						// NOT IN
						// vector
						{
							attackers.addElement( blockerOne );
						}
						if( !all )
						{
							return attackers;
						}
					}// end if opposing piece
				}// end if if knight
			}// end if piece is there
		}
		// CHECK FOR KNIGHTS TWO DOWN AND ONE TO THE RIGHT
		if( rank < 8 && column < 8
				&& board[rank + 1][column + 1].getPiece( ) == null )
		{
			blockerOne = board[rank + 2][column + 1];
			piece = blockerOne.getPiece( );
			if( piece != null ) // there is something there
			{
				if( piece.getKind( ) == 3 ) // KNIGHT FOUND
				{
					if( isOpposingPiece( forward, piece, PLAYER_SIDE ) ) // SOMETHING
					// IS
					// IN
					// HARM'S WAY
					{
						if( attackers.indexOf( blockerOne ) < 0 ) // square
						// NOT IN
						// vector
						{
							attackers.addElement( blockerOne );
						}
						if( !all )
						{
							return attackers;
						}
					}// end if opposing piece
				}// end if if knight
			}// end if piece is there
		}
		// CHECK FOR KNIGHTS TWO DOWN AND ONE TO THE LEFT
		if( rank < 8 && column > 0
				&& board[rank + 1][column - 1].getPiece( ) == null )
		{
			blockerOne = board[rank + 2][column - 1];
			piece = blockerOne.getPiece( );
			if( piece != null ) // there is something there
			{
				if( piece.getKind( ) == 3 ) // KNIGHT FOUND
				{
					if( isOpposingPiece( forward, piece, PLAYER_SIDE ) ) // SOMETHING
					// IS
					// IN
					// HARM'S WAY
					{
						if( attackers.indexOf( blockerOne ) < 0 ) // square
						// NOT IN
						// vector
						{
							attackers.addElement( blockerOne );
						}
						if( !all )
						{
							return attackers;
						}
					}// end if opposing piece
				}// end if if knight
			}// end if piece is there
		}
		// CHECK FOR KNIGHTS ONE DOWN AND TWO TO THE LEFT
		if( rank < 9 && column > 1
				&& board[rank + 1][column - 1].getPiece( ) == null )
		{
			blockerOne = board[rank + 1][column - 2];
			piece = blockerOne.getPiece( );
			if( piece != null ) // there is something there
			{
				if( piece.getKind( ) == 3 ) // KNIGHT FOUND
				{
					if( isOpposingPiece( forward, piece, PLAYER_SIDE ) ) // SOMETHING
					// IS
					// IN
					// HARM'S WAY
					{
						if( attackers.indexOf( blockerOne ) < 0 ) // square
						// NOT IN
						// vector
						{
							attackers.addElement( blockerOne );
						}
						if( !all )
						{
							return attackers;
						}
					}// end if opposing piece
				}// end if if knight
			}// end if piece is there
		}
		// Reaching here with all false means no attacker was found and the vector is empty.
		return attackers;
	}// end findAttackers

	/**
	 * Returns whether or not the supplied piece is an opposing piece.
	 * @param side true if the general being attacked is on the player's side
	 * @param piece the Piece in question
	 * @param PLAYER_SIDE the player's side
	 * @return true iff the piece is an opposing piece
	 */
	static public boolean isOpposingPiece( boolean side, Piece piece,
			byte PLAYER_SIDE )
	{
		// side is true when the general under attack is the player's. Truth table: player's
		// general with an enemy piece gives true, and with a player's piece gives false. The enemy
		// general with a player's piece gives true, and with an enemy piece gives false.
		if( ( !side && piece.getIndex( ) == PLAYER_SIDE ) // THE PLAYER'S PIECE
		|| ( side && piece.getIndex( ) != PLAYER_SIDE ) ) // THE OTHER SIDE'S PIECE
		{ return true; }
		return false; // NO DANGER
	}// end isOpposingPiece

	/**
	 * Procedure to determine if the players are repeating moves, used for
	 * preventing infinite games.
	 * @return true if at least 14 of the last 16 moves repeat the previous
	 * move of the same side, false otherwise
	 */
	static public boolean isRepeatingMoves( )
	{
		// Walks back through the last 16 history entries, alternating between the two sides. Odd
		// steps belong to the side that moved last and even steps to the other. Each entry is
		// compared with the one seen just before it for the same side.
		int similarMoves = 0;
		int history = ChessBoard.moveHistory.size( );
		// With fewer than 16 stored states, nothing can count as repetition.
		if( history < 16 ) { return false; }
		BoardPosition player1oldR = null;
		BoardPosition player1oldB = null;
		BoardPosition player2oldR = null;
		BoardPosition player2oldB = null;
		for( int i = 1; i <= 16; i++ )
		{
			if( i % 2 == 1 )
			{
				GameState moveI = (GameState) ChessBoard.moveHistory
						.elementAt( history - i );
				BoardPosition moverI = moveI.getRedPlayer( );
				BoardPosition attackerI = moveI.getBlackPlayer( );
				// The two positions of this entry are matched against the earlier entry in either
				// order, so swapped positions still count as similar.
				if( ( moverI.isSamePosition( player1oldR ) && attackerI
						.isSamePosition( player1oldB ) )
						|| ( attackerI
								.isSamePosition( player1oldR ) && moverI
								.isSamePosition( player1oldB ) ) )
				{
					similarMoves++;
				}
				// The current entry becomes the reference for this side's next, older entry.
				player1oldR = moveI.getRedPlayer( );
				player1oldB = moveI.getBlackPlayer( );
			}// end if odd move
			else
			{ // even moves
				GameState moveI = (GameState) ChessBoard.moveHistory
						.elementAt( history - i );
				BoardPosition moverI = moveI.getRedPlayer( );
				BoardPosition attackerI = moveI.getBlackPlayer( );
				if( ( moverI.isSamePosition( player2oldR ) && attackerI
						.isSamePosition( player2oldB ) )
						|| ( attackerI
								.isSamePosition( player2oldR ) && moverI
								.isSamePosition( player2oldB ) ) )
				{
					similarMoves++;
				}
				player2oldR = moveI.getRedPlayer( );
				player2oldB = moveI.getBlackPlayer( );
			}// end if even move
		}// end for i in the last eight moves for both players
		// Each side has 8 entries in the window, and each side's first entry has only null to
		// compare with. That leaves 14 comparisons against a real earlier entry, and the threshold
		// is reached when that many count as similar.
		if( similarMoves >= 14 ) { return true; }
		return false;
	}// end isRepeatingMoves

	/**
	 * Takes the first attacker from the vector and returns whether its check
	 * can NOT be escaped by blocking, capturing or moving the general.
	 * @param attackers Vector of attacking pieces, the first one is removed
	 * @return true if no escape was found, false otherwise
	 */
	static public boolean cannotEscapeCheck( Vector attackers )
	{
		// True means no escape was found for the attacker examined, and false means some response
		// exists. A null or empty vector gives false. Only the first attacker that still holds a
		// piece is examined; any others stay in the vector.
		if( attackers == null || attackers.size( ) < 1 ) { return false; }
		BoardPosition attacker = (BoardPosition) attackers.firstElement( );
		// The caller's vector loses its first element here. Repeated calls therefore walk through
		// the attackers one by one, so pass a copy if the full list is still needed afterwards.
		attackers.removeElement( attacker );
		if( attacker.getPiece( ) == null )
		{ // EMPTY SQUARE, TRY THE NEXT ATTACKER
			// A square collected as an attacker may have been emptied since. Recursion skips it
			// and takes the next entry, so a vector holding only empty squares ends in false.
			return MoveRules.cannotEscapeCheck( attackers );
		}
		BoardPosition general = null;
		// Only rows 7 to 9 are searched, which is the palace of the player's side. This routine
		// therefore judges the player's general only.
		search: for( int i = 7; i < 10; i++ )
		{
			for( int j = 3; j < 6; j++ )
			{
				Piece generalsPiece = board[i][j].getPiece( );
				if( generalsPiece != null )
				{
					if( generalsPiece.getKind( ) == 0 )
					{ // GENERAL FOUND
						general = board[i][j];
						break search;
					}
				}
			}// end for j
		}// end for i
		byte type = attacker.getPiece( ).getKind( );
		// Which escapes are tried depends on the attacker kind. A knight can be stopped by filling
		// its leg, and a rook or cannon by blocking the line between. The general moving away or a
		// capture of the attacker is tried for knight, rook, cannon and soldier. A soldier stands
		// next to the general, so there is nothing to block.
		if( type == 3 ) // KNIGHT
		{
			if( MoveRules.hasDiagonalAttacker( attacker, general ) ) { return false; }// end if HAS
			if( MoveRules.hasKingEscape( general ) ) { return false; }// end if HAS
			if( MoveRules.isSquareAttacked( attacker ) ) { return false; }// end if is defended
		}// end if KNIGHT
		if( type == 6 ) // CANNON
		{
			// A cannon needs a screen. Moving the player's own screen off the line is therefore
			// tried before blocking, stepping or capturing.
			if( MoveRules.canResolveCheck( attacker, general ) ) { return false; }// end if CAN BLOCK
		}// end if CANNON
		if( type == 4 || type == 6 ) // ROOK OR CANNON
		{
			if( MoveRules.hasAttackerBetween( attacker, general ) ) { return false; }// end if HAS
			if( MoveRules.hasKingEscape( general ) ) { return false; }// end if HAS
			if( MoveRules.isSquareAttacked( attacker ) ) { return false; }// end if is defended
		}// end if ROOK OR CANNON
		else if( type == 5 ) // SOLDIER
		{
			if( MoveRules.hasKingEscape( general ) ) { return false; }// end if HAS
			if( MoveRules.isSquareAttacked( attacker ) ) { return false; }// end if is defended
		}
		return true;
	}// end cannotEscapeCheck

	/**
	 * Returns whether the general can step to a neighbouring palace square
	 * without being in check.
	 */
	static public boolean hasKingEscape( BoardPosition king )
	{
		// Tries the four orthogonal steps of the general inside the palace, in the order column+1,
		// column-1, row+1, row-1. The first step that does not land on a player's own piece and
		// does not leave the player in check gives true.
		byte PLAYER_SIDE = ( (BasicGameCanvas) MIDletChess.boardCanvas ).side;
		byte kingCol = king.getColumn( );
		byte kingRow = king.getRow( );
		// The bounds 3 to 5 and 7 to 9 are the palace limits. leavesInCheck plays the step on the
		// board and undoes it.
		if( kingCol + 1 <= 5
				&& ( board[kingRow][kingCol + 1].getPiece( ) == null || board[kingRow][kingCol + 1]
						.getPiece( ).getIndex( ) != PLAYER_SIDE )
				&& !MoveRules.leavesInCheck( king,
						board[kingRow][kingCol + 1],
						PLAYER_SIDE ) )
		{
			return true;
		}// END MOVE TO RIGHT
		if( kingCol - 1 >= 3
				&& ( board[kingRow][kingCol - 1].getPiece( ) == null || board[kingRow][kingCol - 1]
						.getPiece( ).getIndex( ) != PLAYER_SIDE )
				&& !MoveRules.leavesInCheck( king,
						board[kingRow][kingCol - 1],
						PLAYER_SIDE ) )
		{
			return true;
		}// END MOVE TO LEFT
		if( kingRow + 1 <= 9
				&& ( board[kingRow + 1][kingCol].getPiece( ) == null || board[kingRow + 1][kingCol]
						.getPiece( ).getIndex( ) != PLAYER_SIDE )
				&& !MoveRules.leavesInCheck( king,
						board[kingRow + 1][kingCol],
						PLAYER_SIDE ) )
		{
			return true;
		}// END MOVE UP
		if( kingRow - 1 >= 7
				&& ( board[kingRow - 1][kingCol].getPiece( ) == null || board[kingRow - 1][kingCol]
						.getPiece( ).getIndex( ) != PLAYER_SIDE )
				&& !MoveRules.leavesInCheck( king,
						board[kingRow - 1][kingCol],
						PLAYER_SIDE ) )
		{
			return true;
		}// END MOVE DOWN
		return false;
	}// end hasKingEscape

	/**
	 * Returns whether the player's piece standing between the general and a
	 * cannon can move away or capture so that the check is resolved.
	 */
	static public boolean canResolveCheck( BoardPosition attacker,
			BoardPosition king )
	{
		// Finds the piece between a cannon and the general, its screen, and asks whether that
		// screen can leave the line or capture. This only applies when the screen is the player's
		// own; an enemy screen gives false.
		byte toColumn = 0, fromColumn = 0;
		byte kingColumn = king.getColumn( ), attackerColumn = attacker
				.getColumn( ), kingRow = king.getRow( ), attackerRow = attacker
				.getRow( );
		BoardPosition blocker = null;
		Piece btmp;
		byte PLAYER_SIDE = ( (BasicGameCanvas) MIDletChess.boardCanvas ).side;
		if( attackerRow == kingRow && attackerColumn > kingColumn )
		{ // LEFT TO RIGHT
			fromColumn = kingColumn;
			toColumn = attackerColumn;
		}// end if
		else if( attackerRow == kingRow )
		{ // RIGHT TO LEFT
			fromColumn = attackerColumn;
			toColumn = kingColumn;
		}// end else
		// When the attacker shares the general's row, fromRow and toRow below stay 0 and the
		// column loop is empty. When it shares the column, fromColumn and toColumn stay 0 and this
		// loop is empty.
		for( int i = fromColumn + 1; i < toColumn; i++ )
		// FIND THE PIECE BETWEEN KING AND ATTACKER
		{
			if( board[kingRow][i].getPiece( ) != null )
			{
				blocker = board[kingRow][i];
				break;
			}// end if
		}// end for
		// NOW CHECK THE COLUMNS
		byte toRow = 0, fromRow = 0;
		if( attackerColumn == kingColumn && attackerRow > kingRow )
		{ // TOP TO BOTTOM
			fromRow = kingRow;
			toRow = attackerRow;
		}// end if
		else if( attackerColumn == kingColumn )
		{ // BOTTOM TO TOP
			fromRow = attackerRow;
			toRow = kingRow;
		}// end else
		for( int i = fromRow + 1; i < toRow; i++ )
		// FIND THE PIECE BETWEEN KING AND ATTACKER
		{
			if( board[i][kingColumn].getPiece( ) != null )
			{
				blocker = board[i][kingColumn];
				break;
			}// end if
		}// end for
		btmp = blocker.getPiece( );
		byte blockerRow = blocker.getRow( ), blockerColumn = blocker
				.getColumn( );
		if( btmp != null
				&& btmp.getIndex( ) == PLAYER_SIDE ) // OUR OWN PIECE
		{
			// A rook screening along a column steps one square sideways; one screening along a row
			// steps one square to the next or previous row. Either step takes it off the line.
			if( btmp.getKind( ) == 4
					// WE ARE A ROOK
					&& kingColumn == attackerColumn ) // TOP
														// TO
														// BOTTOM
			{
				if( blockerColumn + 1 < 9
						&& ( board[blockerRow][blockerColumn + 1].getPiece( ) == null || board[blockerRow][blockerColumn + 1]
								.getPiece( )
								.getIndex( ) != PLAYER_SIDE )
						&& !MoveRules.leavesInCheck( blocker,
								board[blockerRow][blockerColumn + 1],
								PLAYER_SIDE ) )
				{
					return true;
				}// END MOVE TO RIGHT
				if( blockerColumn - 1 >= 0
						&& ( board[blockerRow][blockerColumn - 1].getPiece( ) == null || board[blockerRow][blockerColumn - 1]
								.getPiece( )
								.getIndex( ) != PLAYER_SIDE )
						&& !MoveRules.leavesInCheck( blocker,
								board[blockerRow][blockerColumn - 1],
								PLAYER_SIDE ) )
				{
					return true;
				}// END MOVE TO LEFT
			}// end if
			if( btmp.getKind( ) == 4
					// WE ARE a ROOK
					&& kingRow == attackerRow ) // LEFT
												// TO
												// RIGHT
			{
				if( blockerRow + 1 < 10
						&& ( board[blockerRow + 1][blockerColumn].getPiece( ) == null || board[blockerRow + 1][blockerColumn]
								.getPiece( )
								.getIndex( ) != PLAYER_SIDE )
						&& !MoveRules.leavesInCheck( blocker,
								board[blockerRow + 1][blockerColumn],
								PLAYER_SIDE ) )
				{
					return true;
				}// END MOVE UP
				if( blockerRow - 1 >= 0
						&& ( board[blockerRow - 1][blockerColumn].getPiece( ) == null || board[blockerRow - 1][blockerColumn]
								.getPiece( )
								.getIndex( ) != PLAYER_SIDE )
						&& !MoveRules.leavesInCheck( blocker,
								board[blockerRow - 1][blockerColumn],
								PLAYER_SIDE ) )
				{
					return true;
				}// END MOVE DOWN
			}// end if
			// From row 4 toward row 0 a soldier has crossed the river, and only its sideways steps
			// are tried here.
			if( btmp.getKind( ) == 5 // WE ARE
										// A
										// SOLDIER
					&& blockerRow <= 4 )
			{ // ACROSS THE RIVER, SIDEWAYS MOVES
				if( ( board[blockerRow][blockerColumn - 1].getPiece( ) != null && board[blockerRow][blockerColumn - 1]
						.getPiece( )
						.getIndex( ) == PLAYER_SIDE )
						|| MoveRules.leavesInCheck( blocker,
								board[blockerRow][blockerColumn - 1],
								PLAYER_SIDE ) )
				{
					if( ( board[blockerRow][blockerColumn + 1].getPiece( ) != null && board[blockerRow][blockerColumn + 1]
							.getPiece( )
							.getIndex( ) == PLAYER_SIDE )
							|| MoveRules.leavesInCheck( blocker,
									board[blockerRow][blockerColumn + 1],
									PLAYER_SIDE ) )
					{
						return false; // nowhere to go
					}
					else
						return true; // MOVE RIGHT
				}// end if it can't move left
				else
					return true; // MOVE LEFT
			}
			// Each knight jump needs its leg empty and a landing square that does not hold a
			// player's piece.
			if( btmp.getKind( ) == 3 // WE ARE A
										// KNIGHT
			)
			{
				if( blockerRow + 1 < 10 && blockerColumn + 2 < 9
						&& ( board[blockerRow + 1][blockerColumn + 2]
								.getPiece( ) == null || board[blockerRow + 1][blockerColumn + 2]
								.getPiece( )
								.getIndex( ) != PLAYER_SIDE )
						&& board[blockerRow][blockerColumn + 1].getPiece( ) == null
						&& !MoveRules.leavesInCheck( blocker,
								board[blockerRow + 1][blockerColumn + 2],
								PLAYER_SIDE ) )
				{
					return true;
				}// END MOVE RIGHT RIGHT DOWN
				if( blockerRow + 1 < 10 && blockerColumn - 2 >= 0
						&& ( board[blockerRow + 1][blockerColumn - 2]
								.getPiece( ) == null || board[blockerRow + 1][blockerColumn - 2]
								.getPiece( )
								.getIndex( ) != PLAYER_SIDE )
						&& board[blockerRow][blockerColumn - 1].getPiece( ) == null
						&& !MoveRules.leavesInCheck( blocker,
								board[blockerRow + 1][blockerColumn - 2],
								PLAYER_SIDE ) )
				{
					return true;
				}// END MOVE LEFT LEFT DOWN
				if( blockerRow + 2 < 10
						&& ( board[blockerRow + 2][blockerColumn - 1]
								.getPiece( ) == null || board[blockerRow + 2][blockerColumn - 1]
								.getPiece( )
								.getIndex( ) != PLAYER_SIDE )
						&& board[blockerRow + 1][blockerColumn].getPiece( ) == null
						&& !MoveRules.leavesInCheck( blocker,
								board[blockerRow + 2][blockerColumn - 1],
								PLAYER_SIDE ) )
				{
					return true;
				}// END MOVE LEFT DOWN DOWN
				if( blockerRow + 2 < 10
						&& ( board[blockerRow + 2][blockerColumn + 1]
								.getPiece( ) == null || board[blockerRow + 2][blockerColumn + 1]
								.getPiece( )
								.getIndex( ) != PLAYER_SIDE )
						&& board[blockerRow + 1][blockerColumn].getPiece( ) == null
						&& !MoveRules.leavesInCheck( blocker,
								board[blockerRow + 2][blockerColumn + 1],
								PLAYER_SIDE ) )
				{
					return true;
				}// END MOVE RIGHT DOWN DOWN
				if( blockerRow - 2 >= 0
						&& ( board[blockerRow - 2][blockerColumn + 1]
								.getPiece( ) == null || board[blockerRow - 2][blockerColumn + 1]
								.getPiece( )
								.getIndex( ) != PLAYER_SIDE )
						&& board[blockerRow - 1][blockerColumn].getPiece( ) == null
						&& !MoveRules.leavesInCheck( blocker,
								board[blockerRow - 2][blockerColumn + 1],
								PLAYER_SIDE ) )
				{
					return true;
				}// END MOVE RIGHT UP UP
				if( blockerRow - 2 >= 0
						&& ( board[blockerRow - 2][blockerColumn - 1]
								.getPiece( ) == null || board[blockerRow - 2][blockerColumn - 1]
								.getPiece( )
								.getIndex( ) != PLAYER_SIDE )
						&& board[blockerRow - 1][blockerColumn].getPiece( ) == null
						&& !MoveRules.leavesInCheck( blocker,
								board[blockerRow - 2][blockerColumn - 1],
								PLAYER_SIDE ) )
				{
					return true;
				}// END MOVE LEFT UP UP
				if( blockerColumn + 2 >= 9
						|| ( board[blockerRow - 1][blockerColumn + 2]
						.getPiece( ) != null && board[blockerRow - 1][blockerColumn + 2]
						.getPiece( )
						.getIndex( ) == PLAYER_SIDE )
						|| board[blockerRow][blockerColumn + 1].getPiece( ) != null
						|| MoveRules.leavesInCheck( blocker,
								board[blockerRow - 1][blockerColumn + 2],
								PLAYER_SIDE ) )
				{
					if( blockerColumn - 2 >= 0
							&& ( board[blockerRow - 1][blockerColumn - 2]
									.getPiece( ) == null || board[blockerRow - 1][blockerColumn - 2]
									.getPiece( )
									.getIndex( ) != PLAYER_SIDE )
							&& board[blockerRow][blockerColumn - 1]
									.getPiece( ) == null
							&& !MoveRules.leavesInCheck( blocker,
									board[blockerRow - 1][blockerColumn - 2],
									PLAYER_SIDE ) )
					{
						return true;
					}
					else
						return false;
				}// end if it can't move up right right
				else
					return true;
			}// end if that's the knight
			if( btmp.getKind( ) == 6 // WE ARE A
										// CANNON
			)
			{
				// A cannon screen may step one square off the line, or capture along its row or
				// column over exactly one other piece. cnt 2 marks the second piece found as the
				// capture target.
				if( board[blockerRow][blockerColumn + 1].getPiece( ) == null
						&& kingColumn == blockerColumn
						&& !MoveRules.leavesInCheck( blocker,
								board[blockerRow][blockerColumn + 1],
								PLAYER_SIDE ) )
				{
					return true;
				}// end if
				BoardPosition tmp = null;
				int cnt = 0;
				for( int i = blockerColumn + 1; i < 9; i++ )
				{
					if( cnt >= 2 ) break;// end if
					if( board[blockerRow][i].getPiece( ) != null )
					{
						tmp = board[blockerRow][i];
						cnt++;
					}// end if
				}// end for i to the right
				if( cnt == 2 )
				{ // CAPTURE OVER A SCREEN
					if( tmp.getPiece( ).getIndex( ) != PLAYER_SIDE
							&& !MoveRules.leavesInCheck( blocker,
									tmp,
									PLAYER_SIDE ) ) return true;// end if
				}// end if there are 2 pieces to the right
					// CHECK LEFT
				cnt = 0;
				if( board[blockerRow][blockerColumn - 1].getPiece( ) == null
						&& kingColumn == blockerColumn
						&& !MoveRules.leavesInCheck( blocker,
								board[blockerRow][blockerColumn - 1],
								PLAYER_SIDE ) )
				{
					return true;
				}// end if
				for( int i = blockerColumn - 1; i >= 0; i-- )
				{
					if( cnt >= 2 ) break;// end if
					if( board[blockerRow][i].getPiece( ) != null )
					{
						tmp = board[blockerRow][i];
						cnt++;
					}// end if
				}
				if( cnt == 2 )
				{ // CAPTURE OVER A SCREEN
					if( tmp.getPiece( ).getIndex( ) != PLAYER_SIDE
							&& !MoveRules.leavesInCheck( blocker,
									tmp,
									PLAYER_SIDE ) ) return true;// end if
				}// end if there are 2 pieces to the left
					// CHECK TOP
				cnt = 0;
				if( board[blockerRow - 1][blockerColumn].getPiece( ) == null
						&& kingRow == blockerRow
						&& !MoveRules.leavesInCheck( blocker,
								board[blockerRow - 1][blockerColumn],
								PLAYER_SIDE ) )
				{
					return true;
				}// end if
				for( int i = blockerRow - 1; i >= 0; i-- )
				{
					if( cnt >= 2 ) break;// end if
					if( board[i][blockerColumn].getPiece( ) != null )
					{
						tmp = board[i][blockerColumn];
						cnt++;
					}// end if
				}
				if( cnt == 2 )
				{ // CAPTURE OVER A SCREEN
					if( tmp.getPiece( ).getIndex( ) != PLAYER_SIDE
							&& !MoveRules.leavesInCheck( blocker,
									tmp,
									PLAYER_SIDE ) ) return true;// end if
				}// end if there are 2 pieces above
					// CHECK BOTTOM
				cnt = 0;
				if( blockerRow + 1 < 10
						&& board[blockerRow + 1][blockerColumn].getPiece( ) == null
						&& kingRow == blockerRow
						&& !MoveRules.leavesInCheck( blocker,
								board[blockerRow + 1][blockerColumn],
								PLAYER_SIDE ) )
				{
					return true;
				}// end if
				for( int i = blockerRow + 1; i < 10; i++ )
				{
					if( cnt >= 2 ) break;// end if
					if( board[i][blockerColumn].getPiece( ) != null )
					{
						tmp = board[i][blockerColumn];
						cnt++;
					}// end if
				}
				if( cnt == 2 )
				{ // CAPTURE OVER A SCREEN
					if( tmp.getPiece( ).getIndex( ) != PLAYER_SIDE
							&& !MoveRules.leavesInCheck( blocker,
									tmp,
									PLAYER_SIDE ) ) return true;// end if
				}// end if there are 2 pieces below
			}// end if that's the CANNON
			if( btmp.getKind( ) == 2 // WE ARE
										// AN
										// ELEPHANT
			)
			{
				// An elephant step needs the eye square, the diagonal midpoint, to be empty.
				if( blockerRow + 2 <= 9
						&& ( board[blockerRow + 2][blockerColumn + 2]
								.getPiece( ) == null || board[blockerRow + 2][blockerColumn + 2]
								.getPiece( )
								.getIndex( ) != PLAYER_SIDE )
						&& board[blockerRow + 1][blockerColumn + 1].getPiece( ) == null
						&& !MoveRules.leavesInCheck( blocker,
								board[blockerRow + 2][blockerColumn + 2],
								PLAYER_SIDE ) )
				{
					return true;
				}// end if
				if( blockerRow + 2 <= 9
						&& ( board[blockerRow + 2][blockerColumn - 2]
								.getPiece( ) == null || board[blockerRow + 2][blockerColumn - 2]
								.getPiece( )
								.getIndex( ) != PLAYER_SIDE )
						&& board[blockerRow + 1][blockerColumn - 1].getPiece( ) == null
						&& !MoveRules.leavesInCheck( blocker,
								board[blockerRow + 2][blockerColumn - 2],
								PLAYER_SIDE ) )
				{
					return true;
				}// end if
				if( ( board[blockerRow - 2][blockerColumn + 2].getPiece( ) == null
						|| board[blockerRow - 2][blockerColumn + 2].getPiece( )
								.getIndex( ) != PLAYER_SIDE )
						&& board[blockerRow - 1][blockerColumn + 1]
								.getPiece( ) == null
						&& !MoveRules.leavesInCheck( blocker,
								board[blockerRow - 2][blockerColumn + 2],
								PLAYER_SIDE ) )
				{
					return true;
				}// end if
				if( ( board[blockerRow - 2][blockerColumn - 2].getPiece( ) == null
						|| board[blockerRow - 2][blockerColumn - 2].getPiece( )
								.getIndex( ) != PLAYER_SIDE )
						&& board[blockerRow - 1][blockerColumn - 1]
								.getPiece( ) == null
						&& !MoveRules.leavesInCheck( blocker,
								board[blockerRow - 2][blockerColumn - 2],
								PLAYER_SIDE ) )
				{
					return true;
				}// end if
			}// end if that's the ELEPHANT
			if( btmp.getKind( ) == 1 )
			{// ADVISOR
				// From a palace corner, the only diagonal step that stays inside the palace is to
				// the centre, row 8 column 4.
				if( ( blockerRow == 7 || blockerRow == 9 ) && ( blockerColumn == 3
						|| blockerColumn == 5 ) )
				{
					if( ( board[8][4].getPiece( ) == null || board[8][4]
							.getPiece( )
							.getIndex( ) != PLAYER_SIDE )
							&& !MoveRules.leavesInCheck( blocker,
									board[8][4],
									PLAYER_SIDE ) )
						return true;
				}// end if
				else if( blockerRow == 8 && blockerColumn == 4 )
				{
					if( ( board[9][3].getPiece( ) == null || board[9][3]
							.getPiece( )
							.getIndex( ) != PLAYER_SIDE )
							&& !MoveRules.leavesInCheck( blocker,
									board[9][3],
									PLAYER_SIDE ) )
						return true;
					if( ( board[9][5].getPiece( ) == null || board[9][5]
							.getPiece( )
							.getIndex( ) != PLAYER_SIDE )
							&& !MoveRules.leavesInCheck( blocker,
									board[9][5],
									PLAYER_SIDE ) )
						return true;
					if( ( board[7][3].getPiece( ) == null || board[7][3]
							.getPiece( )
							.getIndex( ) != PLAYER_SIDE )
							&& !MoveRules.leavesInCheck( blocker,
									board[7][3],
									PLAYER_SIDE ) )
						return true;
					if( ( board[7][5].getPiece( ) == null || board[7][5]
							.getPiece( )
							.getIndex( ) != PLAYER_SIDE )
							&& !MoveRules.leavesInCheck( blocker,
									board[7][5],
									PLAYER_SIDE ) )
						return true;
				}// end if
			}// end if advisor
			return false; // nowhere to go
		}// end if it is our own piece
		return false;
	}// end canResolveCheck

	/**
	 * Returns whether the player can move a piece onto any square between
	 * the attacker and the general.
	 */
	static public boolean hasAttackerBetween( BoardPosition attacker,
			BoardPosition king )
	{
		// For each square strictly between the rook or cannon and the general, asks
		// isSquareAttacked whether a player's piece can move there and block. Example: general at
		// row 9 column 4 and rook at row 5 column 4, so rows 6, 7 and 8 are tried.
		byte attackerColumn = attacker.getColumn( );
		byte attackerRow = attacker.getRow( );
		byte kingColumn = king.getColumn( );
		byte kingRow = king.getRow( );
		if( attackerColumn == kingColumn && attackerRow > kingRow )
		{
			for( int i = kingRow + 1; i < attackerRow; i++ )
			{
				if( isSquareAttacked( board[i][attackerColumn] ) ) { return true; }// end
			}// end for i from under general to above attacker
		}// end if above
		if( attackerColumn == kingColumn && attackerRow < kingRow )
		{
			for( int i = attackerRow + 1; i < kingRow; i++ )
			{
				if( isSquareAttacked( board[i][attackerColumn] ) ) { return true; }// end
			}// end for i from under attacker to above general
		}// end if below
		if( attackerColumn > kingColumn && attackerRow == kingRow )
		{
			for( int i = kingColumn + 1; i < attackerColumn; i++ )
			{
				if( isSquareAttacked( board[attackerRow][i] ) ) { return true; }// end
			}// end for i from right of general to left of attacker
		}// end if
		if( attackerColumn < kingColumn && attackerRow == kingRow )
		{
			for( int i = attackerColumn + 1; i < kingColumn; i++ )
			{
				if( isSquareAttacked( board[attackerRow][i] ) ) { return true; }// end
			}// end for i from right of attacker to left of general
		}// end if
		return false;
	}// end hasAttackerBetween

	/**
	 * Returns whether the player can move a piece onto the diagonal square
	 * next to the general that blocks the knight's leg.
	 */
	static public boolean hasDiagonalAttacker( BoardPosition Attacker,
			BoardPosition King )
	{

		// The knight's leg next to the general is the diagonal square toward the knight, and
		// filling it blocks the check. Example: a knight at row 7 column 5 and the general at row
		// 9 column 4 is the above-and-right case, and the leg tested is row 8 column 5.
		byte attackerColumn = Attacker.getColumn( );
		byte attackerRow = Attacker.getRow( );
		byte kingColumn = King.getColumn( );
		byte kingRow = King.getRow( );
		if( // KNIGHT BELOW AND TO THE RIGHT
		attackerRow > kingRow && attackerColumn > kingColumn
				&& kingRow + 1 < 10 )
		{
			if( isSquareAttacked( board[kingRow + 1][kingColumn + 1] ) ) { return true; }
		}// end if bottom right and if true
		if( // KNIGHT BELOW AND TO THE LEFT
		attackerRow > kingRow && attackerColumn < kingColumn
				&& kingRow + 1 < 10 )
		{
			if( isSquareAttacked( board[kingRow + 1][kingColumn - 1] ) ) { return true; }
		}// end if bottom left and if true
		if( // KNIGHT ABOVE AND TO THE RIGHT
		attackerRow < kingRow && attackerColumn > kingColumn )
		{
			if( isSquareAttacked( board[kingRow - 1][kingColumn + 1] ) ) { return true; }
		}// end if top right and if true
		if( // KNIGHT ABOVE AND TO THE LEFT
		attackerRow < kingRow && attackerColumn < kingColumn )
		{
			if( isSquareAttacked( board[kingRow - 1][kingColumn - 1] ) ) { return true; }
		}// end if top left and if true
		return false;
	}// end HasDiagonalAttacker

	/**
	 * Returns whether one of the player's pieces can move onto the square
	 * without leaving the player in check.
	 */
	static public boolean isSquareAttacked( BoardPosition BoardPosition )
	{
		// Despite the name, returns whether one of the player's own pieces can move onto this
		// square without leaving the player in check. The move may be onto an empty square or a
		// capture of an enemy piece. It serves both for capturing an attacker and for blocking a
		// line.
		byte PLAYER_SIDE = ( (BasicGameCanvas) MIDletChess.boardCanvas ).side;
		// A square holding the player's own piece cannot be entered, so the answer is false at
		// once.
		if( BoardPosition.getPiece( ) != null
				&& BoardPosition.getPiece( ).getIndex( ) == PLAYER_SIDE ) { return false; }// end if
		byte column = BoardPosition.getColumn( );
		byte row = BoardPosition.getRow( );
		int[][] neighbors = { { column - 1, row }, { column + 1, row },
				{ column, row - 1 }, { column, row + 1 } };
		for( int i = 0; i < 4; i++ )
		{ // AROUND TO FIND KINGS
			// The general may only step inside the palace, so for a square outside columns 3 to 5
			// and rows 7 to 9 the general test ends at once.
			if( column <= 2 || column >= 6 || row <= 6 || row >= 10 )
				break;// end if outside the palace
			if( neighbors[i][0] > 2
					&& neighbors[i][0] < 6
					&& neighbors[i][1] > 6
					&& neighbors[i][1] < 10
					&& board[neighbors[i][1]][neighbors[i][0]].getPiece( ) != null
					&& board[neighbors[i][1]][neighbors[i][0]].getPiece( )
							.getKind( ) == 0
					&& board[neighbors[i][1]][neighbors[i][0]].getPiece( )
							.getIndex( ) == PLAYER_SIDE
					&& !MoveRules.leavesInCheck(
							board[neighbors[i][1]][neighbors[i][0]],
							BoardPosition,
							PLAYER_SIDE ) ) return true;// end if
		}// end for i
		if( row <= 4 // ACROSS THE RIVER
				&& board[row][column + 1].getPiece( ) != null // THERE'S
																// SOMETHING
																// THERE
				&& board[row][column + 1].getPiece( ).getKind( ) == 5
				// THERE'S a SOLDIER
				&& board[row][column + 1].getPiece( ).getIndex( ) == PLAYER_SIDE // OUR
																				// OWN
				&& !MoveRules.leavesInCheck( board[row][column + 1],
						BoardPosition,
						PLAYER_SIDE ) ) return true;// end if
		if( row <= 4 // ACROSS THE RIVER
				&& board[row][column - 1].getPiece( ) != null // THERE'S
																// SOMETHING
																// THERE
				&& board[row][column - 1].getPiece( ).getKind( ) == 5
				// THERE'S a SOLDIER
				&& board[row][column - 1].getPiece( ).getIndex( ) == PLAYER_SIDE // OUR
																				// OWN
				&& !MoveRules.leavesInCheck( board[row][column - 1],
						BoardPosition,
						PLAYER_SIDE ) ) return true;// end if
		if( row + 1 < 10 // FORWARD STEP
				&& board[row + 1][column].getPiece( ) != null // THERE'S
																// SOMETHING
																// THERE
				&& board[row + 1][column].getPiece( ).getKind( ) == 5
				// THERE'S a SOLDIER
				&& board[row + 1][column].getPiece( ).getIndex( ) == PLAYER_SIDE // OUR
																				// OWN
				&& !MoveRules.leavesInCheck( board[row + 1][column],
						BoardPosition,
						PLAYER_SIDE ) ) return true;// end if
		// A rook reaches the square only if it is the first piece met along the row or column.
		// Each scan therefore stops at the first piece, rook or not.
		for( int j = column - 1; j >= 0; j-- )
		{// ON THE LEFT COLUMNS
			if( board[row][j].getPiece( ) != null
					&& board[row][j].getPiece( ).getKind( ) == 4
					// A ROOK
					&& board[row][j].getPiece( ).getIndex( ) == PLAYER_SIDE
					// OUR OWN
					&& !MoveRules.leavesInCheck( board[row][j],
							BoardPosition,
							PLAYER_SIDE ) ) { return true; }// end if
			if( board[row][j].getPiece( ) != null ) break;// end if
		}// end for left
		for( int j = column + 1; j < 9; j++ )
		{// ON THE RIGHT COLUMNS
			if( board[row][j].getPiece( ) != null
					&& board[row][j].getPiece( ).getKind( ) == 4
					// A ROOK
					&& board[row][j].getPiece( ).getIndex( ) == PLAYER_SIDE
					// OUR OWN
					&& !MoveRules.leavesInCheck( board[row][j],
							BoardPosition,
							PLAYER_SIDE ) ) { return true; }// end if
			if( board[row][j].getPiece( ) != null ) break;// end if
		}// end for right
		for( int j = row - 1; j >= 0; j-- )
		{ // ON THE TOP ROWS
			if( board[j][column].getPiece( ) != null
					&& board[j][column].getPiece( ).getKind( ) == 4
					// A ROOK
					&& board[j][column].getPiece( ).getIndex( ) == PLAYER_SIDE
					// OUR OWN
					&& !MoveRules.leavesInCheck( board[j][column],
							BoardPosition,
							PLAYER_SIDE ) ) { return true; }// end if
			if( board[j][column].getPiece( ) != null ) break;// end if
		}// end for top
		for( int j = row + 1; j < 10; j++ )
		{ // ON THE BOTTOM ROWS
			if( board[j][column].getPiece( ) != null
					&& board[j][column].getPiece( ).getKind( ) == 4
					// A ROOK
					&& board[j][column].getPiece( ).getIndex( ) == PLAYER_SIDE
					// OUR OWN
					&& !MoveRules.leavesInCheck( board[j][column],
							BoardPosition,
							PLAYER_SIDE ) ) { return true; }// end if
			if( board[j][column].getPiece( ) != null ) break;// end if
		}// end for bottom
		// NOW CHECK KNIGHTS (8)
		// CHECK KNIGHT AT 2 RIGHT, 1 DOWN
		if( row + 1 < 10
				&& column + 2 < 9
				&& board[row + 1][column + 2].getPiece( ) != null
				&& board[row + 1][column + 2].getPiece( ).getKind( ) == 3 // KNIGHT
																			// HERE
				&& board[row + 1][column + 2].getPiece( ).getIndex( ) == PLAYER_SIDE // OUR
																					// OWN
				&& board[row + 1][column + 1].getPiece( ) == null // LEG
																// NOT
																// BLOCKED
				&& !MoveRules.leavesInCheck( board[row + 1][column + 2],
						BoardPosition,
						PLAYER_SIDE ) )
		{ // CAN'T MOVE INTO CHECK
			return true;
		}// end if knight canMove
			// CHECK KNIGHT AT 2 LEFT, 1 DOWN
		if( row + 1 < 10
				&& column - 2 >= 0
				&& board[row + 1][column - 2].getPiece( ) != null
				&& board[row + 1][column - 2].getPiece( ).getKind( ) == 3 // KNIGHT
																			// HERE
				&& board[row + 1][column - 2].getPiece( ).getIndex( ) == PLAYER_SIDE // OUR
																					// OWN
				&& board[row + 1][column - 1].getPiece( ) == null // LEG
																// NOT
																// BLOCKED
				&& !MoveRules.leavesInCheck( board[row + 1][column - 2],
						BoardPosition,
						PLAYER_SIDE ) )
		{ // CAN'T MOVE INTO CHECK
			return true;
		}// end if knight canMove
			// CHECK KNIGHT AT 2 RIGHT, 1 UP
		if( row - 1 >= 0
				&& column + 2 < 9
				&& board[row - 1][column + 2].getPiece( ) != null
				&& board[row - 1][column + 2].getPiece( ).getKind( ) == 3 // KNIGHT
																			// HERE
				&& board[row - 1][column + 2].getPiece( ).getIndex( ) == PLAYER_SIDE // OUR
																					// OWN
				&& board[row - 1][column + 1].getPiece( ) == null // LEG
																// NOT
																// BLOCKED
				&& !MoveRules.leavesInCheck( board[row - 1][column + 2],
						BoardPosition,
						PLAYER_SIDE ) )
		{ // CAN'T MOVE INTO CHECK
			return true;
		}// end if knight canMove
			// CHECK KNIGHT AT 2 LEFT, 1 UP
		if( row - 1 >= 0
				&& column - 2 >= 0
				&& board[row - 1][column - 2].getPiece( ) != null
				&& board[row - 1][column - 2].getPiece( ).getKind( ) == 3 // KNIGHT
																			// HERE
				&& board[row - 1][column - 2].getPiece( ).getIndex( ) == PLAYER_SIDE // OUR
																					// OWN
				&& board[row - 1][column - 1].getPiece( ) == null // LEG
																// NOT
																// BLOCKED
				&& !MoveRules.leavesInCheck( board[row - 1][column - 2],
						BoardPosition,
						PLAYER_SIDE ) )
		{ // CAN'T MOVE INTO CHECK
			return true;
		}// end if knight canMove
			// CHECK KNIGHT AT 1 RIGHT, 2 DOWN
		if( row + 2 < 10
				&& column + 1 < 9
				&& board[row + 2][column + 1].getPiece( ) != null
				&& board[row + 2][column + 1].getPiece( ).getKind( ) == 3 // KNIGHT
																			// HERE
				&& board[row + 2][column + 1].getPiece( ).getIndex( ) == PLAYER_SIDE // OUR
																					// OWN
				&& board[row + 1][column + 1].getPiece( ) == null // LEG
																// NOT
																// BLOCKED
				&& !MoveRules.leavesInCheck( board[row + 2][column + 1],
						BoardPosition,
						PLAYER_SIDE ) )
		{ // CAN'T MOVE INTO CHECK
			return true;
		}// end if knight canMove
			// CHECK KNIGHT AT 1 LEFT, 2 DOWN
		if( row + 2 < 10
				&& column - 1 >= 0
				&& board[row + 2][column - 1].getPiece( ) != null
				&& board[row + 2][column - 1].getPiece( ).getKind( ) == 3 // KNIGHT
																			// HERE
				&& board[row + 2][column - 1].getPiece( ).getIndex( ) == PLAYER_SIDE // OUR
																					// OWN
				&& board[row + 1][column - 1].getPiece( ) == null // LEG
																// NOT
																// BLOCKED
				&& !MoveRules.leavesInCheck( board[row + 2][column - 1],
						BoardPosition,
						PLAYER_SIDE ) )
		{ // CAN'T MOVE INTO CHECK
			return true;
		}// end if knight canMove
			// CHECK KNIGHT AT 1 RIGHT, 2 UP
		if( row - 2 >= 0
				&& column + 1 < 9
				&& board[row - 2][column + 1].getPiece( ) != null
				&& board[row - 2][column + 1].getPiece( ).getKind( ) == 3 // KNIGHT
																			// HERE
				&& board[row - 2][column + 1].getPiece( ).getIndex( ) == PLAYER_SIDE // OUR
																					// OWN
				&& board[row - 1][column + 1].getPiece( ) == null // LEG
																// NOT
																// BLOCKED
				&& !MoveRules.leavesInCheck( board[row - 2][column + 1],
						BoardPosition,
						PLAYER_SIDE ) )
		{ // CAN'T MOVE INTO CHECK
			return true;
		}// end if knight canMove
			// CHECK KNIGHT AT 1 LEFT, 2 UP
		if( row - 2 >= 0
				&& column - 1 >= 0
				&& board[row - 2][column - 1].getPiece( ) != null
				&& board[row - 2][column - 1].getPiece( ).getKind( ) == 3 // KNIGHT
																			// HERE
				&& board[row - 2][column - 1].getPiece( ).getIndex( ) == PLAYER_SIDE // OUR
																					// OWN
				&& board[row - 1][column - 1].getPiece( ) == null // LEG
																// NOT
																// BLOCKED
				&& !MoveRules.leavesInCheck( board[row - 2][column - 1],
						BoardPosition,
						PLAYER_SIDE ) )
		{ // CAN'T MOVE INTO CHECK
			return true;
		}// end if knight canMove
			// NOW CHECK CANNONS IN ALL FOUR DIRECTIONS
			// THE NEAREST PIECE MAY MOVE ONTO AN EMPTY SQUARE,
			// A PIECE FURTHER ALONG THE LINE MAY CAPTURE AN ENEMY PIECE
		BoardPosition first = null;
		BoardPosition further = null;
		BoardPosition current = null;
		Piece currentPiece = null;
		// first is the nearest piece along the line; a cannon there can only move onto the square
		// if it is empty. further is a piece past first; a cannon there may only jump over onto an
		// enemy piece on the square.
		for( int j = column - 1; j >= 0; j-- )
		{ // ON THE LEFT COLUMNS
			current = board[row][j];
			currentPiece = current.getPiece( );
			if( first == null && currentPiece != null )
			{
				first = current;
			}
			else if( first != null && currentPiece != null )
			{
				further = current;
				break;
			}
		}// end for left
		currentPiece = null;
		if( first != null ) currentPiece = first.getPiece( );
		if( currentPiece != null && currentPiece.getKind( ) == 6
				&& currentPiece.getIndex( ) == PLAYER_SIDE
				&& BoardPosition.getPiece( ) == null
				&& !MoveRules.leavesInCheck( first, BoardPosition, PLAYER_SIDE ) ) return true;// end if
		currentPiece = null;
		if( further != null ) currentPiece = further.getPiece( );
		if( currentPiece != null && currentPiece.getKind( ) == 6
				&& currentPiece.getIndex( ) == PLAYER_SIDE
				&& BoardPosition.getPiece( ) != null
				&& BoardPosition.getPiece( ).getIndex( ) != PLAYER_SIDE
				&& !MoveRules.leavesInCheck( further, BoardPosition, PLAYER_SIDE ) ) return true;// end if
		first = null;
		further = null;
		for( int j = column + 1; j < 9; j++ )
		{ // ON THE RIGHT COLUMNS
			current = board[row][j];
			currentPiece = current.getPiece( );
			if( first == null && currentPiece != null )
			{
				first = current;
			}
			else if( first != null && currentPiece != null )
			{
				further = current;
				break;
			}
		}// end for right
		currentPiece = null;
		if( first != null ) currentPiece = first.getPiece( );
		if( currentPiece != null && currentPiece.getKind( ) == 6
				&& currentPiece.getIndex( ) == PLAYER_SIDE
				&& BoardPosition.getPiece( ) == null
				&& !MoveRules.leavesInCheck( first, BoardPosition, PLAYER_SIDE ) ) return true;// end if
		currentPiece = null;
		if( further != null ) currentPiece = further.getPiece( );
		if( currentPiece != null && currentPiece.getKind( ) == 6
				&& currentPiece.getIndex( ) == PLAYER_SIDE
				&& BoardPosition.getPiece( ) != null
				&& BoardPosition.getPiece( ).getIndex( ) != PLAYER_SIDE
				&& !MoveRules.leavesInCheck( further, BoardPosition, PLAYER_SIDE ) ) return true;// end if
		first = null;
		further = null;
		for( int j = row - 1; j >= 0; j-- )
		{ // ON THE TOP ROWS
			current = board[j][column];
			currentPiece = current.getPiece( );
			if( first == null && currentPiece != null )
			{
				first = current;
			}
			else if( first != null && currentPiece != null )
			{
				further = current;
				break;
			}
		}// end for top
		currentPiece = null;
		if( first != null ) currentPiece = first.getPiece( );
		if( currentPiece != null && currentPiece.getKind( ) == 6
				&& currentPiece.getIndex( ) == PLAYER_SIDE
				&& BoardPosition.getPiece( ) == null
				&& !MoveRules.leavesInCheck( first, BoardPosition, PLAYER_SIDE ) ) return true;// end if
		currentPiece = null;
		if( further != null ) currentPiece = further.getPiece( );
		if( currentPiece != null && currentPiece.getKind( ) == 6
				&& currentPiece.getIndex( ) == PLAYER_SIDE
				&& BoardPosition.getPiece( ) != null
				&& BoardPosition.getPiece( ).getIndex( ) != PLAYER_SIDE
				&& !MoveRules.leavesInCheck( further, BoardPosition, PLAYER_SIDE ) ) return true;// end if
		first = null;
		further = null;
		for( int j = row + 1; j < 10; j++ )
		{ // ON THE BOTTOM ROWS
			current = board[j][column];
			currentPiece = current.getPiece( );
			if( first == null && currentPiece != null )
			{
				first = current;
			}
			else if( first != null && currentPiece != null )
			{
				further = current;
				break;
			}
		}// end for bottom
		currentPiece = null;
		if( first != null ) currentPiece = first.getPiece( );
		if( currentPiece != null && currentPiece.getKind( ) == 6
				&& currentPiece.getIndex( ) == PLAYER_SIDE
				&& BoardPosition.getPiece( ) == null
				&& !MoveRules.leavesInCheck( first, BoardPosition, PLAYER_SIDE ) ) return true;// end if
		currentPiece = null;
		if( further != null ) currentPiece = further.getPiece( );
		if( currentPiece != null && currentPiece.getKind( ) == 6
				&& currentPiece.getIndex( ) == PLAYER_SIDE
				&& BoardPosition.getPiece( ) != null
				&& BoardPosition.getPiece( ).getIndex( ) != PLAYER_SIDE
				&& !MoveRules.leavesInCheck( further, BoardPosition, PLAYER_SIDE ) ) return true;// end if
			// NOW CHECK ELEPHANTS (4)
			// CHECK ELEPHANT 2 RIGHT 2 DOWN
		if( row + 2 < 10
				&& column + 2 < 9
				&& board[row + 2][column + 2].getPiece( ) != null
				&& board[row + 2][column + 2].getPiece( ).getKind( ) == 2
				// ELEPHANT HERE
				&& board[row + 2][column + 2].getPiece( ).getIndex( ) == PLAYER_SIDE // OUR
																					// OWN
				&& board[row + 1][column + 1].getPiece( ) == null // EYE
																	// NOT
																	// BLOCKED
				&& !MoveRules.leavesInCheck( board[row + 2][column + 2],
						BoardPosition,
						PLAYER_SIDE ) )
		{ // CAN'T MOVE INTO CHECK
			return true;
		}// end if elephant canMove
			// CHECK ELEPHANT 2 LEFT 2 DOWN
		if( row + 2 < 10
				&& column - 2 >= 0
				&& board[row + 2][column - 2].getPiece( ) != null
				&& board[row + 2][column - 2].getPiece( ).getKind( ) == 2
				// ELEPHANT HERE
				&& board[row + 2][column - 2].getPiece( ).getIndex( ) == PLAYER_SIDE // OUR
																					// OWN
				&& board[row + 1][column - 1].getPiece( ) == null // EYE
																	// NOT
																	// BLOCKED
				&& !MoveRules.leavesInCheck( board[row + 2][column - 2],
						BoardPosition,
						PLAYER_SIDE ) )
		{ // CAN'T MOVE INTO CHECK
			return true;
		}// end if elephant canMove
			// CHECK ELEPHANT 2 RIGHT 2 UP
		if( row - 2 >= 0
				&& column + 2 < 9
				&& board[row - 2][column + 2].getPiece( ) != null
				&& board[row - 2][column + 2].getPiece( ).getKind( ) == 2
				// ELEPHANT HERE
				&& board[row - 2][column + 2].getPiece( ).getIndex( ) == PLAYER_SIDE // OUR
																					// OWN
				&& board[row - 1][column + 1].getPiece( ) == null // EYE
																	// NOT
																	// BLOCKED
				&& !MoveRules.leavesInCheck( board[row - 2][column + 2],
						BoardPosition,
						PLAYER_SIDE ) )
		{ // CAN'T MOVE INTO CHECK
			return true;
		}// end if elephant canMove
			// CHECK ELEPHANT 2 LEFT 2 UP
		if( row - 2 >= 0
				&& column - 2 >= 0
				&& board[row - 2][column - 2].getPiece( ) != null
				&& board[row - 2][column - 2].getPiece( ).getKind( ) == 2
				// ELEPHANT HERE
				&& board[row - 2][column - 2].getPiece( ).getIndex( ) == PLAYER_SIDE // OUR
																					// OWN
				&& board[row - 1][column - 1].getPiece( ) == null // EYE
																	// NOT
																	// BLOCKED
				&& !MoveRules.leavesInCheck( board[row - 2][column - 2],
						BoardPosition,
						PLAYER_SIDE ) )
		{ // CAN'T MOVE INTO CHECK
			return true;
		}// end if elephant canMove
			// NOW CHECK ADVISORS (4)
		if( column >= 3 && column <= 5 && row >= 7 && row <= 9 )
		{
			// The palace test above keeps the column reads on the board, and row+1 < 10 guards the
			// row below. Advisors are looked for on the four diagonal neighbours.
			if( row + 1 < 10 && board[row + 1][column + 1].getPiece( ) != null // THERE'S
																				// SOMETHING
																				// THERE
					&& board[row + 1][column + 1].getPiece( ).getKind( ) == 1
					// AN ADVISOR
					&& board[row + 1][column + 1].getPiece( ).getIndex( ) == PLAYER_SIDE // OUR
																						// OWN
					&& !MoveRules.leavesInCheck( board[row + 1][column + 1],
							BoardPosition,
							PLAYER_SIDE ) ) return true;// end if
			if( row + 1 < 10 && board[row + 1][column - 1].getPiece( ) != null // THERE'S
																				// SOMETHING
																				// THERE
					&& board[row + 1][column - 1].getPiece( ).getKind( ) == 1
					// AN ADVISOR
					&& board[row + 1][column - 1].getPiece( ).getIndex( ) == PLAYER_SIDE // OUR
																						// OWN
					&& !MoveRules.leavesInCheck( board[row + 1][column - 1],
							BoardPosition,
							PLAYER_SIDE ) ) return true;// end if
			if( board[row - 1][column + 1].getPiece( ) != null // THERE'S
																// SOMETHING
																// THERE
					&& board[row - 1][column + 1].getPiece( ).getKind( ) == 1
					// AN ADVISOR
					&& board[row - 1][column + 1].getPiece( ).getIndex( ) == PLAYER_SIDE // OUR
																						// OWN
					&& !MoveRules.leavesInCheck( board[row - 1][column + 1],
							BoardPosition,
							PLAYER_SIDE ) ) return true;// end if
			if( board[row - 1][column - 1].getPiece( ) != null // THERE'S
																// SOMETHING
																// THERE
					&& board[row - 1][column - 1].getPiece( ).getKind( ) == 1
					// AN ADVISOR
					&& board[row - 1][column - 1].getPiece( ).getIndex( ) == PLAYER_SIDE // OUR
																						// OWN
					&& !MoveRules.leavesInCheck( board[row - 1][column - 1],
							BoardPosition,
							PLAYER_SIDE ) ) return true;// end if
		}// end if in the palace
		return false;

	}// end isSquareAttacked
}// end class MoveRules
