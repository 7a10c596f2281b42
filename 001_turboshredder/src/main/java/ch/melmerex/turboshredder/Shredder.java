package ch.melmerex.turboshredder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class Shredder {
    private Thread shredderThread;
    private ArrayList<File> files = new ArrayList<File>();
    private ArrayList<File> dirs = new ArrayList<File>();
    private ArrayList<File> errorFiles = new ArrayList<File>();
    private RandomString randomString = new RandomString();
    public boolean idle = true;
    private int passes = 0;
    private String method;
    private View v;
    public volatile boolean stopflag;
    long allByteswritten = 0; //More than 4 GiB
    long byteswritten = 0;
    long sumSize;
    long fileSize;
    /**
     * FileChannel.map takes at most Integer.MAX_VALUE bytes, so a file is mapped in regions of
     * 1.5 GiB. That is a multiple of every chunk below, so a pattern runs on across regions.
     */
    private static final long REGION = 3L << 29;
    
    public Shredder(View v) {
        this.v = v;
    }
    public void setPasses(int i) {
        passes = i;
    }
    /**
     * Only existing directories and regular files are kept. Anything else is ignored.
     */
    public void addFile(File f) {
        if(f.isDirectory()) {
            dirs.add(f);
        } else if(f.isFile()) {
            files.add(f);
        }
    }
    public void addFiles(List<File> list) {
        for(int i=0;i<list.size();i++)
            addFile(list.get(i));
    }
    /**
     * Only affects the file list, not directories.
     */
    public void removeFile(File f) {
        files.remove(f);
    }
    public void clearFileList() {
        files.clear();
        dirs.clear();
    }
    /**
     * The arguments replace the stored passes and method. Empty directories are removed after
     * shred returns, even when it was stopped early.
     */
    public Thread threadwipe(final int passes, final String method) {
        this.passes = passes;
        this.method = method;
        shredderThread = new Thread() {
            @Override
            public void run() {
                idle = false;
                shred();
                idle = true;
                for(int i=0;i<dirs.size();i++)
                    deleteEmptyDirs(dirs.get(i));
                dirs.clear();
            }
        };
        shredderThread.start();
        return shredderThread;
    }
    private boolean shred() {
        errorFiles.clear();
        v.setIdle(false);
        stopflag = false;
        boolean success = true;
        sumSize = sumSize();
        allByteswritten = 0;
        int numOfFile = 1;
        int numOfFiles = files.size();
        // The Gutmann method runs its 35 overwrites in one call, so the pass count is forced to 1
        // and the run's total is scaled by 35, once a run.
        if(method.equalsIgnoreCase("Peter Gutmann")) {
            passes=1;
            sumSize = sumSize * 35;
        }
        while(!files.isEmpty()) {
            File f = files.get(0);
            v.setCurrentFile(f);
            fileSize = f.length();
            byteswritten = 0;
            if(f.exists()) {
                try {
                    for(int p = 0; p < passes; p++) {
                        v.setStatus("File "+numOfFile+"/"+numOfFiles+" Pass "+(p+1)+"/"+passes);
                        v.setTitle("TurboShredder - shreddering "+numOfFile+"/"+numOfFiles);
                        // The stop flag is checked only between passes, so a pass already running
                        // always completes.
                        if(stopflag) {
                            v.setIdle(true);
                            return false;
                        } if(method.equalsIgnoreCase("Zero")) {
                            zero(f);
                        } else if(method.equalsIgnoreCase("Ones")) {
                            ones(f);
                        } else if(method.equalsIgnoreCase("Random")) {
                            random(f,new Random());
                        } else if(method.equalsIgnoreCase("SecureRandom")) {
                            random(f,new SecureRandom());
                        } else if(method.equalsIgnoreCase("Peter Gutmann")) {
                            peterGutmann(f);
                        } else
                            random(f,new SecureRandom());
                    }
                    // The random name has at least 16 characters: "a.txt" gets 16, and a
                    // 20-character name keeps 20. The file is deleted under its new name, or under
                    // the old one if the rename fails. A file left under either name has failed.
                    String newName = randomString.nextString(Math.max(16,f.getName().length()));
                    File renamed = new File(f.getParent()+File.separator+newName);
                    if(f.renameTo(renamed)) {
                        f.deleteOnExit();
                        renamed.delete();
                    } else {
                        f.deleteOnExit();
                        f.delete();
                    }
                    if(f.exists() || renamed.exists())
                        throw new IOException("Can't delete "+f);
                    v.removeFile(f);
                } catch(Exception e) {
                    success = false;
                    errorFiles.add(f);
                }
                v.setReady();
            }
            // Every file leaves the list, shredded, failed or missing; only a stop leaves it there.
            files.remove(f);
            numOfFile++;
        }
        v.setIdle(true);
        if(!errorFiles.isEmpty()) {
            ErrorFrame ef = new ErrorFrame(v,errorFiles);
            ef.setVisible(true);
        }
        return success;
    }
    /**
     * Overwrites a file in-place with random bytes.
     */
    private void random(File file, Random random) throws IOException {
        long time0 = System.nanoTime();
        if(file.exists()) {
            RandomAccessFile raf = new RandomAccessFile(file,"rw");
            FileChannel channel = raf.getChannel();
            for(long pos = 0; pos < raf.length(); pos += REGION) {
                MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_WRITE, pos, Math.min(REGION, raf.length() - pos));
                byte[] data = new byte[32768];
                while(buffer.hasRemaining()) {
                    // The last chunk is cut to the exact remainder so put never overflows. For
                    // example, 70000 bytes are written as 32768, 32768 and 4464.
                    if(buffer.remaining() < data.length)
                        data = new byte[buffer.remaining()]; //final buffer. must be smaller than remaining() in last case
                    random.nextBytes(data);
                    buffer.put(data);
                    byteswritten += data.length;
                    allByteswritten += data.length;
                    updateProgress();
                }
                // Pushes the mapped changes to storage before the channel is closed.
                buffer.force();
            }
            channel.close();
            raf.close();
        }
        long time = System.nanoTime() - time0;
        // Double division, so an empty file prints Infinity or NaN instead of throwing.
        if(Main.debug)
            System.out.println(((double)time)/file.length() + " ns/byte");
    }
    /**
     * Overwrites a file in-place with zeros.
     */
    private void zero(File file) throws IOException {
        byte[] zero = new byte[1024];
        Arrays.fill(zero,(byte) 0);
        customBytes(file,zero);
    }
    /**
     * Overwrites a file in-place with ones.
     */
    private void ones(File file) throws IOException {
        byte[] ones = new byte[1024];
        Arrays.fill(ones,(byte) 1);
        customBytes(file,ones);
    }
    /**
     * Overwrites a file in-place with a byte[].
     */
    private void customBytes(File file, byte[] b) throws IOException {
        // An empty pattern writes nothing.
        if(file.exists() && b.length!=0) {
            RandomAccessFile raf = new RandomAccessFile(file,"rw");
            FileChannel channel = raf.getChannel();
            for(long pos = 0; pos < raf.length(); pos += REGION) {
                MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_WRITE, pos, Math.min(REGION, raf.length() - pos));
                // The chunk holds 128 copies of the pattern: 128 bytes for a 1-byte pattern, 384 for a
                // 3-byte one. Because of that, each put continues the pattern where the last one
                // stopped.
                byte[] data = new byte[128*b.length]; //length of data is a multiple of the length of b[]
                for(int i=0;i<data.length;i++)
                    data[i] = b[i % b.length]; //fill data
                while(buffer.hasRemaining()) {
                    if(buffer.remaining() < data.length)
                        data = Arrays.copyOf(data, buffer.remaining()); //final buffer: the pattern's first remaining() bytes
                    buffer.put(data);
                    byteswritten += data.length;
                    allByteswritten += data.length;
                    updateProgress();
                }
                buffer.force();
            }
            channel.close();
            raf.close();
        }
    }
    
    /**
     * Overwrites a file in-place with character sequences defined by Peter Gutmann.
     * One full run of this function overwrites the file 35 times.
     */
    private void peterGutmann(File file) throws IOException {
        // Every byte is written 35 times here, so the file's total used by updateProgress is scaled
        // by 35 (the run's total is scaled once, in shred).
        fileSize = fileSize * 35;
        // Place all characters in a 2-dim byte-array.
        // The 1st dimension is which character.
        // The 2nd dimension is the exact sequence of this character.
        byte[][] data = new byte[27][];
        data[0] = new byte[]{(byte)0x55};
        data[1] = new byte[]{(byte)0xAA};
        data[2] = new byte[]{(byte)0x92, (byte)0x49, (byte)0x24};
        data[3] = new byte[]{(byte)0x49, (byte)0x24, (byte)0x92};
        data[4] = new byte[]{(byte)0x24, (byte)0x92, (byte)0x49};
        data[5] = new byte[]{(byte)0x00};
        data[6] = new byte[]{(byte)0x11};
        data[7] = new byte[]{(byte)0x22};
        data[8] = new byte[]{(byte)0x33};
        data[9] = new byte[]{(byte)0x44};
        data[10] = new byte[]{(byte)0x55};
        data[11] = new byte[]{(byte)0x66};
        data[12] = new byte[]{(byte)0x77};
        data[13] = new byte[]{(byte)0x88};
        data[14] = new byte[]{(byte)0x99};
        
        data[15] = new byte[]{(byte)0xAA};
        data[16] = new byte[]{(byte)0xBB};
        data[17] = new byte[]{(byte)0xCC};
        data[18] = new byte[]{(byte)0xDD};
        data[19] = new byte[]{(byte)0xEE};
        data[20] = new byte[]{(byte)0xFF};
        data[21] = new byte[]{(byte)0x92, (byte)0x49, (byte)0x24};
        data[22] = new byte[]{(byte)0x49, (byte)0x24, (byte)0x92};
        data[23] = new byte[]{(byte)0x24, (byte)0x92, (byte)0x49};
        data[24] = new byte[]{(byte)0x6D, (byte)0xB6, (byte)0xDB};
        data[25] = new byte[]{(byte)0xB6, (byte)0xDB, (byte)0x6D};
        data[26] = new byte[]{(byte)0xDB, (byte)0x6D, (byte)0xB6};
        
        // Write.
        Random random = new SecureRandom();
        // Write 4*1 = 4 times
        for(int i=0; i<4; i++)
            random(file,random);
        // Write 27*1 = 27 times
        for(int i=0; i<data.length; i++)
            customBytes(file,data[i]);
        // Write 4*1 = 4 times
        for(int i=0; i<4; i++)
            random(file,random);
        // --> Total: 35 times
    }
    
    /**
     * Recursively renames and deletes directories that are empty.
     */
    private void deleteEmptyDirs(File dir) {
        // Children are processed first, so a directory emptied by the recursion can be removed
        // too. A directory that still has entries is kept.
        if(dir.exists() && dir.isDirectory()) {
            File[] tempFiles = dir.listFiles();
            for(int i=0;i<tempFiles.length;i++)
                deleteEmptyDirs(tempFiles[i]);
            if(dir.list().length == 0) {
                String newName = randomString.nextString(Math.max(16,dir.getName().length()));
                File renamed = new File(dir.getParent()+File.separator+newName);
                if(dir.renameTo(renamed)) {
                    dir.deleteOnExit();
                    renamed.delete();
                } else {
                    dir.deleteOnExit();
                    dir.delete();
                }
            }
        }
    }
    /**
     * Missing files add nothing to the total.
     */
    private long sumSize() {
        long s = 0;
        for(int i=0;i<files.size();i++) {
            if(files.get(i).exists())
                s += files.get(i).length();
        }
        return s;
    }
    private void updateProgress() {
        // Both counters accumulate over all passes, so they are divided by passes. For example,
        // 1500 bytes written to a 1000-byte file with 3 passes gives 50. A zero total gives
        // Infinity or NaN, which cast to Integer.MAX_VALUE or 0.
        v.setProgress((int)(100d * allByteswritten / sumSize / passes), (int)(100d * byteswritten / fileSize / passes));
    }
}
