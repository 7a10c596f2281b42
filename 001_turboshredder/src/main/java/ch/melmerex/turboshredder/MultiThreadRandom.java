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
        
        // Starts the worker thread, which fills the first buffer by itself.
        start();
    }
    
    /**
     * buf must be exactly the buffersize given to the constructor. It waits for a fresh buffer,
     * receives a copy of it, and then the next fill is requested.
     */
    synchronized public void getNextBytes(byte[] buf) {
        if( buf.length != buffer.length)
            throw new IllegalArgumentException("Wrong buffer length!");
        while(!randomIsFresh) {
            try {
                wait();
            } catch(InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        System.arraycopy(buffer,0,buf,0,buffer.length);
        randomIsFresh = false;
        startCalculatingNext();
    }
    
    synchronized private void startCalculatingNext() {
        this.notifyAll();
    }
    
    synchronized private void calculate() {
        while(true) {
            try {
                // The worker sleeps while the buffer is fresh. An interrupt from stopThread ends the loop.
                while(randomIsFresh)
                    wait();
                running = true;
                random.nextBytes(buffer);
                randomIsFresh = true;
                running = false;
                // Wakes a getNextBytes that waits for this buffer.
                notifyAll();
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
