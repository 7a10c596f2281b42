/*
 * Securely deletes a queued set of files: each is overwritten in place by the chosen method for a
 * number of passes, optionally followed by a zero pass, then renamed to random names, given random
 * and then epoch timestamps, and deleted. Files and directories are queued through addFile or
 * addFiles, which apply an optional filter, and threadShred runs the work on a background thread.
 * The overwrite helpers share per-file and total byte counters that feed progress fractions to an
 * optional ProgressMonitor. Each helper checks the volatile stopflag between chunks so another
 * thread can abort. Directories are removed only after every file is handled, and only when empty;
 * failures are collected and passed to the monitor at the end.
 */
package ch.melmerex.turboshredder;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.FileTime;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class Shredder {

	private ProgressMonitor pmon = null;
	private FileFilter fileFilter = null;
	private Thread shredderThread;

	private ArrayList<File> files = new ArrayList<File>();
	private ArrayList<File> dirs = new ArrayList<File>();
	private ArrayList<File> errorFiles = new ArrayList<File>();
	private SecureRandom rand = new SecureRandom();
	private RandomString randomString = new RandomString();
	/**
	 * Divisor for progress and the pass total in status text: passes, plus one with a zero pass,
	 * or 35 or 36 for Gutmann.
	 */
	private int effPasses;

	/**
	 * Set by another thread to abort a run; volatile so the shredding thread sees the write, and
	 * reset to false at the start of each run.
	 */
	public volatile boolean stopflag;

	/**
	 * Byte counters advanced by every overwrite chunk; the file counter is reset per file and the
	 * total once per run.
	 */
	private long totalBytesWritten = 0;
	private long fileBytesWritten = 0;
	private long totalSize;
	private long fileSize;
	
	public Shredder() {
		
	}
	
	/**
	 * Subdirectories are only descended when listFiles with the filter returns them. ArrayList.add
	 * always returns true, so a file added twice is queued and reported twice.
	 */
	public void addFile(File f) {
		
		if (f.isDirectory()) {
			dirs.add(f);
			addFiles(f.listFiles(fileFilter));
		} else if (f.isFile() && (fileFilter==null || fileFilter.accept(f))) {
			if (files.add(f)) {
   	         if (pmon != null) {
   	            pmon.fileAdded(f);
                    }
            }
		}
		
	}

	public int numOfFiles() {
	   return files.size();
	}
	
	public void addFiles(List<File> list) {
		for (File f : list) {
			addFile(f);
		}		
	}
	
	public void addFiles(File[] list) {
		for (File f : list) {
			addFile(f);
		}		
	}
	
	/**
	 * Removes only the first occurrence, and tells the monitor only when something was actually
	 * removed.
	 */
	public void removeFile(File f) {
		if (files.remove(f)) {
		   if (pmon != null) {
            pmon.fileRemoved(f);
         }
		}
	}
	
	/**
	 * Unlike removeFile, the monitor is not told about the dropped entries.
	 */
	public void clearFileList() {
		files.clear();
		dirs.clear();
	}
	
	/**
	 * The boolean result of shred is dropped; callers learn the outcome through the monitor's
	 * error report or by joining the returned thread.
	 */
	public Thread threadShred(final int passes, final ShredMethod method, final boolean addZeroPass) {
		shredderThread = new Thread() {
			public void run() {			   
			   setIdle(false);
				shred(passes, method, addZeroPass);
				setIdle(true);
			}
		};
		shredderThread.start();
		return shredderThread;
	}
	
	/**
	 * Returns false if any file fails or the run is stopped; a stop returns at once, leaving the
	 * file and directory lists filled and skipping the error report.
	 */
	private boolean shred(int passes, ShredMethod method, boolean addZeroPass) {
		errorFiles.clear();
		
		// Example: 3 passes with a zero pass gives 4, so status reads Pass 1/4 to 3/4, then 4/4
		// for the zero pass.
		effPasses = addZeroPass ? passes+1 : passes;
		
		//skip additional passes for bytevalue patterns
		if (method == ShredMethod.gutmann) {
			// Gutmann runs its own fixed sequence of 4 random, 27 pattern and 4 random writes (35
			// overwrites), so the outer loop makes one call. This also reduces the rename and
			// timestamp rounds below to one. Its 35 overwrites, and the zero pass, count as the
			// passes of status and progress.
			passes = 1; //calculated overwrites
			effPasses = addZeroPass ? 36 : 35;
		}
		
		stopflag = false;
		boolean success = true;

		// Computed once before any writes, so the total progress fraction keeps a fixed
		// denominator for the whole run.
		totalSize = sumSize();
		totalBytesWritten = 0;

		int totalFiles = files.size();
		
		for (int fileNum = 0; fileNum < totalFiles; fileNum++) {
			File f = files.get(fileNum);
			File originalFile = f;
         if (pmon != null) {
            pmon.setCurrentFile(f);
         }
			fileSize = f.length();
			fileBytesWritten = 0;

			if (f.exists()) {
				try {
					// The file must be writable before the overwrite; otherwise the exception
					// routes it into the error list below.
					f.setWritable(true);
					if (!f.canWrite()) {
						throw new IOException("Can't write to file: "
								+ f.getAbsolutePath());
					}

					for (int i=0; i<passes; i++) {
					   if (pmon != null) {
					      pmon.setStatus("File " + (fileNum+1) + "/" + totalFiles + ". Pass " + (i+1) + "/" + effPasses);
					   }
					   
						// Checked before each pass, so a stop between passes leaves the file
						// partly overwritten but undeleted.
						if (stopflag) {
							return false;
						}
						switch (method) {
						case zero :
							zero(f);
							break;
						case one :
							one(f);
							break;
						case random :
							random(f, new Random());
							break;
						case securerandom :
							random(f, new SecureRandom());
							break;
						case gutmann :
							peterGutmann(f);
							break;
						default:
							random(f, new SecureRandom());
						}
					}
					
					//Now zero the file
					if (addZeroPass) {
					   if (pmon != null) {
					      pmon.setStatus("File " + (fileNum+1) + "/" + totalFiles + ". Pass " + (effPasses) + "/" + effPasses);
					   }
						zero(f);
					}

					// A stop in the last pass, or in Gutmann's sequence, leaves the file in place.
					if (stopflag) {
						return false;
					}

					//Rename and fix file timestamps
					Path path = f.toPath();
					try {
						// The returned path carries the final random name, which the timestamp
						// step and the delete must use; the original path no longer exists after a
						// rename.
						path = shredFileName(path, passes);
						shredFileTimes(path, passes);
						Files.delete(path);
					} catch (Exception e) {
						// Falls back to a plain delete of the path as far as it was renamed when
						// renaming, retiming or deleting fails; the file fails if it still stays.
						if (Main.debug)
							e.printStackTrace();
						if (!path.toFile().delete())
							throw e;
					}

				} catch (Exception e) {
					if (Main.debug)
						e.printStackTrace();
					else
						System.out.println("Failed to delete " + f + " ("
								+ e.getMessage() + ")");

					success = false;
					errorFiles.add(f);
				}
			}
			
			// The monitor is told for every queued file, including ones that failed or no longer
			// existed.
			if (pmon != null) {
				pmon.fileRemoved(originalFile);
			}
				
		}
		
		// Reached only when no stop occurred; a stopped run keeps the queue.
		files.clear();

		//Delete any empty directories recursively
		for (File dir : dirs) {
			// Runs after all files are gone, so directories emptied by this run are removed too.
			deleteEmptyDirs(dir, passes);
		}
		dirs.clear();
		
		if (!errorFiles.isEmpty() && pmon != null) {
			pmon.handleErrorFiles(errorFiles);
		}		
		
		return success;
	}


	/**
	 * The channel starts at position 0, so sequential writes cover the file from its start.
	 * Example: a 70000-byte file gets chunks of 32768, 32768 and 4464 bytes.
	 */
	private void random(File file, Random random) throws IOException {

		if (file.exists()) {
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			FileChannel channel = raf.getChannel();

			byte[] data = new byte[32768];
			ByteBuffer buffer = ByteBuffer.allocate(data.length);
			long filesize = file.length();
			long pos = 0;
			while (pos < filesize) {
				if (stopflag) {
					buffer.clear();
					// A stop returns normally after flushing; the caller notices stopflag itself.
					channel.force(true);
					channel.close();
					return;
				}

				if (filesize - pos < data.length) {
					data = new byte[(int) (filesize - pos)];
					buffer = ByteBuffer.wrap(data);
				}

				random.nextBytes(data);
				buffer.rewind();
				buffer.put(data);

				// Sets the limit to the bytes just put, so a shorter last chunk writes only its
				// own length.
				buffer.flip();
				channel.write(buffer);

				pos += data.length;
				
				fileBytesWritten += data.length;
				totalBytesWritten += data.length;
				
				updateProgress();
			}
			buffer.clear();
			channel.force(true);
			channel.close();
		}
	}


	private void zero(File file) throws IOException {
		// customBytes repeats this block 128 times into a 1 MiB write buffer.
		byte[] zero = new byte[8192];
		Arrays.fill(zero, (byte) 0x00);
		customBytes(file, zero);
	}

	private void one(File file) throws IOException {
		byte[] ones = new byte[8192];
		Arrays.fill(ones, (byte) 0xFF);
		customBytes(file, ones);
	}

	/**
	 * Repeats the pattern to 128 times its length; a 3-byte pattern gives 384 bytes, a multiple of
	 * 3, so each chunk keeps the byte cycle aligned. A 1000-byte file then takes writes of 384,
	 * 384 and 232 bytes.
	 */
	private void customBytes(File file, byte[] bytes) throws IOException {
		if (!file.exists() || bytes.length == 0)
			return;

		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		FileChannel channel = raf.getChannel();

		// fill buffer with desired bytes
		// repeat the pattern to fill a larger buffer
		byte[] data = new byte[128 * bytes.length];
		ByteBuffer buffer = ByteBuffer.allocateDirect(data.length);
		for (int i = 0; i < data.length; i++) {
			data[i] = bytes[i % bytes.length];
		}
		buffer.put(data);

		long filesize = file.length();
		long pos = 0;

		int len = data.length;
		while (pos < filesize) {
			if (stopflag) {
				buffer.clear();
				channel.force(true);
				channel.close();
				return;
			}
			if (filesize - pos < data.length) {
				len = (int) (filesize - pos);
				buffer = ByteBuffer.allocateDirect(len);
				buffer.clear();
				buffer.put(data, 0, len);
			}
			// After each full write the position equals the limit, so flip rewinds to the same
			// full contents for the next chunk.
			buffer.flip();
			channel.write(buffer);
			pos += len;
			
			fileBytesWritten += len;
			totalBytesWritten += len;
			
			updateProgress();
		}
		buffer.clear();
		channel.force(true);
		channel.close();
	}

	/**
	 * Writes 4 random passes, then the 27 fixed patterns in order, each over the whole file, then
	 * 4 more random passes, all sharing one SecureRandom.
	 */
	private void peterGutmann(File file) throws IOException {

		byte[][] data = new byte[27][];
		
		data[0] = new byte[] { 0x55 };
		data[1] = new byte[] { (byte)0xAA };
		data[2] = new byte[] { (byte)0x92, 0x49, 0x24 };
		data[3] = new byte[] { 0x49, 0x24, (byte)0x92 };
		data[4] = new byte[] { 0x24, (byte)0x92, 0x49 };
		data[5] = new byte[] { 0x00 };
		data[6] = new byte[] { 0x11 };
		data[7] = new byte[] { 0x22 };
		data[8] = new byte[] { 0x33 };
		data[9] = new byte[] { 0x44 };
		data[10] = new byte[] { 0x55 };
		data[11] = new byte[] { 0x66 };
		data[12] = new byte[] { 0x77 };
		data[13] = new byte[] { (byte)0x88 };
		data[14] = new byte[] { (byte)0x99 };
		data[15] = new byte[] { (byte)0xAA };
		data[16] = new byte[] { (byte)0xBB };
		data[17] = new byte[] { (byte)0xCC };
		data[18] = new byte[] { (byte)0xDD };
		data[19] = new byte[] { (byte)0xEE };
		data[20] = new byte[] { (byte)0xFF };
		data[21] = new byte[] { (byte)0x92, 0x49, 0x24 };
		data[22] = new byte[] { 0x49, 0x24, (byte)0x92 };
		data[23] = new byte[] { 0x24, (byte)0x92, 0x49 };
		data[24] = new byte[] { 0x6D, (byte)0xB6, (byte)0xDB };
		data[25] = new byte[] { (byte)0xB6, (byte)0xDB, 0x6D };
		data[26] = new byte[] { (byte)0xDB, 0x6D, (byte)0xb6 };
		
		Random random = new SecureRandom();

		for (int i=0; i<4; i++) {		
			random(file, random);
		}
		
		for (int i=0; i<data.length; i++) {
			customBytes(file, data[i]);
		}
		
		for (int i=0; i<4; i++) {
			random(file, random);
		}
	}

	
	/**
	 * Depth first, so children are removed before the parent's emptiness is checked; entries that
	 * are not directories fall through. Rename and retime failures are only logged and the delete
	 * is still tried on the latest path; only a failed delete records the directory as an error.
	 */
	private void deleteEmptyDirs(File dir, int passes) {

		if (dir.exists() && dir.isDirectory()) {
			File[] tempFiles = dir.listFiles();
			for (int i = 0; i < tempFiles.length; i++) {
				deleteEmptyDirs(tempFiles[i], passes);
			}
			if (dir.list().length == 0) {
				Path path = dir.toPath();
				try {					
					path = shredFileName(path, passes);
				} catch (IOException e) {
					if (Main.debug) {
			         e.printStackTrace();
					}
				}
				try {
					shredFileTimes(path, passes);
				} catch (IOException e) {
					if (Main.debug) {
					   e.printStackTrace();
					}
				}
				try {
					Files.delete(path);
				} catch (IOException e) {
					errorFiles.add(dir);
					
					if (Main.debug) {
					   e.printStackTrace();
					}
				}
			}
		}
	}
	

	/**
	 * BasicFileAttributeView.setTimes takes last-modified, last-access and creation times; after
	 * the random rounds all three end at the epoch.
	 */
	private void shredFileTimes(Path path, int passes) throws IOException {
		
		BasicFileAttributeView basicView =
			    Files.getFileAttributeView(path, BasicFileAttributeView.class);

		for (int i=0; i<passes; i++) {
			basicView.setTimes(
		       FileTime.fromMillis(Math.abs(rand.nextLong())),
		       FileTime.fromMillis(Math.abs(rand.nextLong())),
		       FileTime.fromMillis(Math.abs(rand.nextLong())));
		}
		
		basicView.setTimes(
			       FileTime.fromMillis(0),
			       FileTime.fromMillis(0),
			       FileTime.fromMillis(0));
		
	}

	
	/**
	 * The length is derived from the starting name on every round: a 5-character name gets
	 * 16-character names, a 20-character name gets 21. REPLACE_EXISTING lets a move replace a
	 * sibling that already has the chosen name.
	 */
	private Path shredFileName(Path path, int passes) throws IOException {
		
		File f = path.toFile();

		for (int i=0; i<passes; i++) {
			String newName = randomString.nextString(Math.max(16, f.getName().length()+1));
			File renamed = new File(f.getParent() + File.separator + newName);
			Path target = renamed.toPath();
			path =  Files.move(path, target, StandardCopyOption.REPLACE_EXISTING);
		}

		return path;
	}
	
	
	/**
	 * Missing files count as zero bytes, matching the shred loop, which skips them.
	 */
	private long sumSize() {
		long s = 0;
		for (File f : files) {
			if (f.exists()) {
				s += f.length();
			}
		}
		return s;
	}
	
	private void updateProgress() {
		if (pmon != null) {
			// Both fractions span all passes: with 4 passes over a 1000-byte file, 2000 bytes
			// written reports 2000 / 1000 / 4 = 0.5.
			pmon.setProgress(1.0 * fileBytesWritten / fileSize / effPasses, 1.0 * totalBytesWritten / totalSize / effPasses);
		}
	}
	
	public void setProgressMonitor(ProgressMonitor pmon) {
		this.pmon = pmon;
	}

	private void setIdle(boolean idle) {
	   if (pmon != null) {
	      pmon.setIdle(idle);
	   }
	}
	
	public void setFileFilter(FileFilter fileFilter) {
		this.fileFilter = fileFilter;
	}

	/**
	 * Thread from the latest threadShred call, or null before the first one.
	 */
	public Thread getShredderThread() {
		return shredderThread;
	}
	
}
