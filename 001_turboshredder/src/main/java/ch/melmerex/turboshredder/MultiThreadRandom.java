package ch.melmerex.turboshredder;

import java.util.Random;

/**
 * Random Number Generator which computes in background
 */
public class MultiThreadRandom extends Thread{
    private Random random;
    private boolean randomIsFresh = false;
    private byte[] buffer;
    private boolean running;
    public MultiThreadRandom(Random random,int buffersize) {
        this.random = random;
        buffer = new byte[buffersize];
        
        // Starts the worker thread and then asks for the first buffer fill.
        start();
        startCalculatingNext();
    }
    
    /**
     * buf must be exactly the buffersize given to the constructor. It receives a copy of the
     * current buffer, and then the next fill is requested.
     */
    synchronized public void getNextBytes(byte[] buf) {
        if( buf.length != buffer.length)
            throw new IllegalArgumentException("Wrong buffer length!");
        System.arraycopy(buffer,0,buf,0,buffer.length);
        randomIsFresh = false;
        startCalculatingNext();
    }
    
    synchronized private void startCalculatingNext() {
        this.notify();
    }
    
    synchronized private void calculate() {
        while(true) {
            try {
                // The worker sleeps until notified. An interrupt from stopThread ends the loop.
                wait();
                running = true;
                random.nextBytes(buffer);
                randomIsFresh = true;
                running = false;
            } catch(InterruptedException e) {
                break;
            }
        }
    }
    
    public void stopThread() {
        this.interrupt();
    }
    
    public void run() {
        calculate();
    }
}
