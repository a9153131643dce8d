/*
 * Drives frame animation on a BaseCanvas until its roundActive flag clears. In state -1 it cycles
 * through dance sequences at a tempo-based delay and waits while play is paused; in state 0 it
 * steps the frame up to 3 and then stops.
 */
package Ixlavik;

class AnimThread extends Thread {
  BaseCanvas canvas;
  int state=-1;
  boolean running=true;

  public AnimThread(BaseCanvas canvas) {
    this.canvas=canvas;
  }

  public void release() {
    System.out.println("Destroy GameTanze");
    System.gc();
  }

  /**
   * run is synchronized so that wait can pause it; another thread must call notify on this object
   * to resume it.
   */
  public synchronized void run() {
    while (canvas.roundActive) {
      Runtime rt=Runtime.getRuntime();
      if (rt.freeMemory()<5000)
        rt.gc();
      if (state==0) {
        System.out.println("PADAEM");
        if (canvas.faceIndex+1==4)
          break;
        else {
          canvas.faceIndex++;
          canvas.repaint();
          try {
            Thread.sleep(150);
          } catch (Exception e) {e.printStackTrace();}
        }
      } else if (state==-1) {
        //First,check end of sequence
        if (canvas.faceIndex+1==DanceOff.instance.frames.length) {
          // Four sequences, indexes 0 to 3, repeat in order.
          if (canvas.phase==3)
            canvas.phase=0;
          else canvas.phase++;
          DanceOff.instance.frames=DanceOff.instance.danceFrames[canvas.phase];
          canvas.faceIndex=0;
        } else
          canvas.faceIndex++;
        canvas.repaint();
        try {
          // For example, a tempo of 5 gives 55 + 20 = 75 ms per frame.
          Thread.sleep(55+canvas.level*4);
        }catch (Exception e) {
          e.printStackTrace();
        }
        if (!canvas.running) {
          System.out.println("Game in the pause");
          try {
            wait();
          } catch (InterruptedException e) {
            System.err.println("Interrupted");
          }
        }
      } 
    }
    System.out.println("GameTanze end");
    System.gc();
  }
}
