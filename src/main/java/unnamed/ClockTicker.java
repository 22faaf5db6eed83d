package unnamed;

/**
 * Repaints the canvas at each new minute, so that its clock stays current, until stopRequested
 * is set.
 */
public final class ClockTicker extends Thread
{
	public ArticleListCanvas canvas;
	public volatile boolean stopRequested= false;

	public void run()
	{
		long minute= System.currentTimeMillis() / 60000;
		while(!stopRequested)
		{
			try
			{
				Thread.sleep(1000);
			}
			catch(InterruptedException e)
			{}
			if(!stopRequested && System.currentTimeMillis() / 60000 != minute)
			{
				minute= System.currentTimeMillis() / 60000;
				canvas.repaint();
			}
		}
	}
}
