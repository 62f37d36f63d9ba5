/*
 * Tracks one title round: a visited flag per title, a time budget capped at 25500, and a level
 * from 1 to 9 derived from that budget, from which computeDelay derives a delay. reset must run
 * before use, and the constructor calls it.
 */
package unnamed;

public final class TitleSession {
   String name;
   private byte frame = 0;
   boolean[] visited = null;
   int timeBudget;
   int timeLimit;
   private byte size;
   byte count;
   boolean finished;

   public TitleSession(byte titleCount, IntListPicker player) {
      System.out.println("titlenumber = " + titleCount);
      this.reset(titleCount, player);
   }

   public final void reset(byte titleCount, IntListPicker player) {
      this.name = player.characterName;
      System.out.println("titlenumber = " + titleCount);
      System.out.println("character.getName() = " + player.characterName);
      this.timeLimit = 20000;
      this.timeBudget = 0;
      this.frame = 0;
      if(this.visited != null) {
         this.visited = null;
      }

      this.visited = new boolean[titleCount];
      this.size = titleCount;
      this.count = 0;
      this.finished = false;

      for(int i = 0; i < titleCount; ++i) {
         this.visited[(byte)i] = false;
      }

   }

   public final void setTime(int time) {
      this.timeBudget = time;
      if(this.timeBudget > 25500) {
         this.timeBudget = 25500;
      }

   }

   /**
    * Caps the budget at 5110 first, then doubles and adds 10 once per level above 1: levels 1 to 9
    * give 10, 30, 70, 150, 310, 630, 1270, 2550 and 5110, so a budget of 50 is level 3 and gives
    * 70.
    */
   public final int computeDelay() {
      int delay = 10;
      byte level = 1;
      if(this.timeBudget >= 5110) {
         this.setTime(5110);
      }

      while(true) {
         if(level < this.computeLevel()) {
            delay = (delay << 1) + 10;
            ++level;
            continue;
         }

         return delay;
      }
   }

   public final byte countVisited() {
      byte visitedCount = 0;

      for(byte i = 0; i < this.size; ++i) {
         if(this.visited[i]) {
            ++visitedCount;
         }
      }

      return visitedCount;
   }

   /**
    * Thresholds run 30, 70, 150 and so on, and the level is raised before each test: a budget of
    * 50 passes 30, fails 70 and gives 3, below 10 gives 1, and 5110 or more gives 9; the result is
    * also stored in frame.
    */
   public final byte computeLevel() {
      this.frame = 1;
      int threshold = 10;
      if(this.timeBudget >= 10) {
         for(byte i = 0; i < 8; ++i) {
            threshold = (threshold << 1) + 10;
            ++this.frame;
            if(this.timeBudget < threshold) {
               break;
            }
         }
      }

      if(this.frame > 9) {
         this.frame = 9;
      }

      return this.frame;
   }
}
