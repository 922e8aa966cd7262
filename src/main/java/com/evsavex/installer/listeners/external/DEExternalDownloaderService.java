/*
 * Downloads a list of files into the app's cache directory one after another on the IntentService
 * worker thread, reporting progress to a ResultReceiver taken from the intent. onHandleIntent
 * reads parallel lists of file names, URLs and sizes, and sends STATUS_STARTED with the expected
 * size before each file. downloadData then streams the URL to disk, sending STATUS_RUNNING bundles
 * of bytes and elapsed milliseconds, or STATUS_ERROR with the exception message. The receiver
 * field is set per intent and shared by both methods.
 */
package com.evsavex.installer.listeners.external;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class DEExternalDownloaderService extends IntentService {
    
	/**
	 * Minimum uptime milliseconds between two progress reports.
	 */
	public static final int UPDATE_TIME_INTERVAL = 500;
	
    /**
     * Result codes passed to receiver.send.
     */
    public static final int STATUS_ERROR = 0;
    public static final int STATUS_STARTED = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_FINISHED = 3;
    
    private ResultReceiver receiver;
    
    public DEExternalDownloaderService() {
        super( DEExternalDownloaderService.class.getName() );
    }
    
    @Override
    protected void onHandleIntent( Intent intent ) {

        receiver = intent.getParcelableExtra("receiver");
        
        ArrayList<String> files = (ArrayList<String>) intent.getSerializableExtra("files");
        ArrayList<String> urls = (ArrayList<String>) intent.getSerializableExtra("urls");
        ArrayList<Long> sizes = (ArrayList<Long>) intent.getSerializableExtra("sizes");
        
        // The lists are read by the same index, so urls and sizes need at least as many entries as
        // files.
        for ( int i = 0; i < files.size(); ++i ) {
        
        	String file = files.get(i);
        	long size = sizes.get(i);
        	
        	Bundle bundle = new Bundle();
        	bundle.putLong("size", size);
        	
        	String url = urls.get(i);
        	File output = new File( getCacheDir(), file );
        	
        	// The size sent here is the one given in the intent, not one measured from the
        	// download.
        	receiver.send(STATUS_STARTED, bundle);
        
        	// A failed download only sends STATUS_ERROR, so the loop goes on to the next file and
        	// STATUS_FINISHED is still sent.
        	downloadData(url, output);
        }
        
    	receiver.send(STATUS_FINISHED, Bundle.EMPTY);
    	stopSelf();
    }
    
    private void downloadData( String urlStr, File output ) {
    	
        InputStream in = null;
        FileOutputStream out = null;
        
    	byte[] buffer = new byte[1024 * 256];
    	// Counts bytes since the last report, not the total, and is reset after each report.
    	int length = 0;
    	
    	Bundle bundle = new Bundle();
        
        try {
        	
        	URL url = new URL( urlStr );
            in = url.openStream();
            out = new FileOutputStream( output );
            
            long startTime = SystemClock.uptimeMillis();
            
            int read;
            while ( (read = in.read(buffer)) > 0 ) {
            	
                out.write( buffer, 0, read );
                
                length += read;
                
                long endTime = SystemClock.uptimeMillis();
                long elapsed = endTime - startTime;
                
                // report the bytes read since the last update once UPDATE_TIME_INTERVAL is over
                if ( elapsed >= UPDATE_TIME_INTERVAL ) {
                    
                    // Example: reads landing at 300 ms and 600 ms give one report at 600 ms
                    // covering both reads, and the window then restarts from there.
                    bundle.putInt("length", length);
                    bundle.putLong("time", elapsed);
                    // Sends a copy because the same bundle is overwritten by later reports.
                    receiver.send(STATUS_RUNNING, new Bundle(bundle));
                    
                    length = 0;
                    startTime = endTime;
                }
            }

            // report the bytes left since the last update
            bundle.putInt("length", length);
            bundle.putLong("time", SystemClock.uptimeMillis() - startTime);
            // Summing every STATUS_RUNNING length gives the file's total, and this last report may
            // carry length 0.
            receiver.send(STATUS_RUNNING, bundle);
            
        } catch ( Exception e ) {

        	// This bundle may still hold length and time from earlier reports, since it is reused.
        	bundle.putString("error", e.getMessage());
        	receiver.send(STATUS_ERROR, bundle);
        	
        } finally {

            // Each stream is closed in its own try so that a failed close of one still closes the
            // other.
            try {
                if (in != null) {
                    in.close();
                }
            } catch ( IOException e ) {
            }

            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
        }
    }
}
