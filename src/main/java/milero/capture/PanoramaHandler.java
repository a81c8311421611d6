package milero.capture;

import android.os.Handler;
import android.os.Message;

class PanoramaHandler extends Handler {
	final PanoramaLayout owner;

    PanoramaHandler(PanoramaLayout panoramalayout)
    {
    	super();
    	owner = panoramalayout;    	
    }
    
	@Override
	public void handleMessage(Message message){
        switch (message.what) {
           case 2101:
               // Clearing queued duplicates makes a burst of stop requests run stopPanorama at
               // most once. Late messages do nothing once the panorama is inactive.
               owner.handler.removeMessages(2101);
               if(owner.camera.isPanoramaActive())
                   owner.stopPanorama();
              break;
        }
	}
}
