/*
 * Queues licence requests and runs only one verification at a time, then gives that single outcome
 * to every request waiting at that moment. A synchronized triggerProcedure starts the head request
 * when the isBusy flag is clear. The observer callback clears the flag and calls triggerProcedure
 * again to start whatever was queued after the queue was emptied.
 */
package com.lorrivia.host.drm;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

class LorriviaDrmManager {
    public static final String TAG = LorriviaDrmManager.class.getSimpleName();

    /**
     * The singleton is created lazily without locking, so it relies on getInstance being called
     * from one thread.
     */
    private static LorriviaDrmManager pInstance = null;
    private Queue<Lorrivia> requestQueue = new ConcurrentLinkedQueue<Lorrivia>();
    /**
     * True from the moment triggerProcedure starts the head request until its observer reports an
     * outcome, which stops a second verification starting in parallel.
     */
    private boolean isBusy = false;

    private LorriviaDrmManager() {
        pInstance = this;
    }

    public static LorriviaDrmManager getInstance() {
        if (pInstance == null) {
            pInstance = new LorriviaDrmManager();
        }
        return pInstance;
    }

    private void informOnInitFailure(Lorrivia.LorriviaDRMInitStatus status, ActionDialog dialog) {
        Logger.debug(TAG + ": informOnInitFailer()");
        // Every queued request receives the same status, not just the one that ran; for example,
        // three requests registered during one check all get this failure, and the queue ends
        // empty.
        Iterator<Lorrivia> keyIterator = requestQueue.iterator();
        while (keyIterator.hasNext()) {
            Lorrivia lorrivia = keyIterator.next();
            lorrivia.onInitFailure(status, dialog);
            lorrivia.destroy();
            keyIterator.remove();
        }
    }

    private void informOnVerifyAppSuccess() {
        Logger.debug(TAG + ": informOnVerifyAppSuccess()");
        Iterator<Lorrivia> keyIterator = requestQueue.iterator();
        while (keyIterator.hasNext()) {
            Lorrivia lorrivia = keyIterator.next();
            lorrivia.onVerifyAppSuccess();
            lorrivia.destroy();
            keyIterator.remove();
        }
    }

    private void infromOnServiceFailure(SDKResponse.LorriviaDRMResponseStatus status, ActionDialog dialog) {
        Logger.debug(TAG + ": infromOnServiceFailure()");
        Iterator<Lorrivia> keyIterator = requestQueue.iterator();
        while (keyIterator.hasNext()) {
            Lorrivia lorrivia = keyIterator.next();
            lorrivia.onServiceFailure(status, dialog);
            // A service failure also sends an exit signal to each request before it is destroyed,
            // a step the other two outcomes skip.
            lorrivia.sendExit();
            lorrivia.destroy();
            keyIterator.remove();
        }
    }

    private void startProcess(Lorrivia lorrivia) {
        lorrivia.startInitlization(new LorriviaDrmObserver() {

            @Override
            public void onInitFailuer(Lorrivia.LorriviaDRMInitStatus status, ActionDialog dialog) {
                informOnInitFailure(status, dialog);
                isBusy = false;
                triggerProcedure();
            }

            @Override
            public void onServiceFailure(SDKResponse.LorriviaDRMResponseStatus status, String response, ActionDialog dialog) {
                infromOnServiceFailure(status, dialog);
                isBusy = false;
                triggerProcedure();
            }

            @Override
            public void onVerifyAppSuccess() {
                informOnVerifyAppSuccess();
                isBusy = false;
                triggerProcedure();
            }
        });
    }

    private synchronized void triggerProcedure() {
        Logger.debug(TAG + ": triggerProcedure()");
        if (requestQueue.size() > 0 && !isBusy) {
            isBusy = true;
            // element() reads the head without removing it, so the running request is still in the
            // queue when an inform* method sweeps it.
            Lorrivia lorrivia = requestQueue.element();
            startProcess(lorrivia);
        }
    }

    public void registerLorriviaRequest(Lorrivia lorrivia) {
        // A duplicate is judged by the queue's contains, which compares with equals. A rejected
        // request is only logged and never started, and receives no callback.
        if (!requestQueue.contains(lorrivia)) {

            Logger.debug(TAG + ": registerLorriviaRequest: lorrivia: " + lorrivia + ": added successfully.");
            requestQueue.add(lorrivia);
            Logger.debug(TAG + ": registerLorriviaRequest: Queue Size = " + requestQueue.size());

            triggerProcedure();
        } else {
            Logger.error(TAG + ": registerLorriviaRequest: lorrivia: " + lorrivia + ": will not added: already registered.");
        }
    }
}
