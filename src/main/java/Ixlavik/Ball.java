/*
 * A plain record of counters and indexes for one ball, read and updated by other classes.
 */
package Ixlavik;

class Ball {
 int index=-1;
 int selection=-1;
 boolean finished;
 int points;
 int misses;
 int hits=0;
 int combo;
 int step=-1;
 int x, y, dx, frame, lane, state;
 boolean flip;
 int animTick;
 Ball() {
     finished=false;
     hits=0;
     misses=0;
     step=-1;
 }
}
