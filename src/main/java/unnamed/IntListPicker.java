/*
 * Holds player and session fields, left at zero, null or false by the constructor, and picks
 * numbers in turn from a comma-separated list at random intervals. Only nextValue has logic, and
 * it keeps a rotation index across calls.
 */
package unnamed;

public final class IntListPicker {
   private int iterationIndex;
   byte mode;
   String characterName;
   int levelCount;
   int score;
   int health;
   String playerName;
   int coins;
   String playerTag;
   int timeLeft;
   String title;
   boolean enabled;

   public IntListPicker() {
      this.iterationIndex = (byte)(this.mode = 0);
      this.characterName = null;
      this.score = this.health = (this.coins = (this.timeLeft = (this.levelCount = 0)));
      this.playerTag = (this.title = (this.playerName = null));
   }

   // Parses a comma separated list of numbers and, with a chance of 1 in maxChoice,
   // returns the next value of the list in turn; otherwise -1.
   public final int nextValue(String listText, byte maxChoice) {
      int chance = 0;
      int value = -1;
      byte tokenStart = 0;
      // Any list whose first character is '0' gives -1 at once.
      if(listText.charAt(0) == 48) {
         return -1;
      } else {
         byte tokenCount = 1;
         byte currentToken = 0;

         for(byte index = 0; index < listText.length(); ++index) {
            if(listText.charAt(index) == 44) {
               ++tokenCount;
            }
         }

         int[] values = new int[tokenCount];
         byte tokenLength = 1;

         // tokenLength runs one ahead of the token, hence the -1 at each comma, and the last
         // character is left to the final parse; for "12,5,7" the commas yield 12 and 5 and the
         // tail gives 7.
         for(byte index = 0; index < listText.length() - 1; ++index) {
            if(listText.charAt(index) == 44) {
               values[currentToken] = Integer.parseInt(listText.substring(tokenStart, tokenStart + tokenLength - 1));
               ++currentToken;
               tokenStart = (byte)(index + 1);
               tokenLength = 0;
            }

            ++tokenLength;
         }

         values[currentToken] = Integer.parseInt(listText.substring(tokenStart, tokenStart + tokenLength));
         // With maxChoice 0 the result stays -1; each hit advances iterationIndex, so successive
         // hits on 12, 5, 7 return 12, 5, 7, 12 and so on.
         if(maxChoice != 0) {
            chance = Math.abs(GameCanvas2.random.nextInt());
            if(chance % maxChoice == 0) {
               value = values[this.iterationIndex++ % tokenCount];
            } else {
               value = -1;
            }
         }

         return value;
      }
   }
}
