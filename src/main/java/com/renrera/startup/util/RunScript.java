/*
 * Runs external commands through Runtime.exec. runIt waits for the process and returns all of its
 * output, stdout followed by stderr. makeLog, reached through getLog, prepares a log directory on
 * external storage and starts the command without waiting for it.
 */
package com.renrera.startup.util;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class RunScript<T> {
	
	public static final String FILE_PATH_LOG = "/sdcard/startupcleaner/";
	public static final String FILE_NAME_LOG = "log.txt";
	public static final String FILE_FULLNAME_LOG = FILE_PATH_LOG + FILE_NAME_LOG;
	public static final int MODE_RET_STRING = 0;
	public static final int MODE_RET_FILE = 1;
	
	private String command[];
	private  String stdout;//right output stream;
	private  String stderr;//error output stream;
	private int retvalue ;
	private int mode = 0;
	
	public RunScript(String cmds[], int mode) {
		command = cmds;
		this.mode = mode;
	}	
	
	public static File getLog(String cmds[]) {
		return new RunScript<String>(cmds, MODE_RET_FILE).makeLog();
	}
	
	/**
	 * Returns null when external storage is not mounted or the command cannot be started.
	 * Otherwise it creates the directory and returns a File for log.txt inside it. That file is
	 * marked for deletion when the VM exits and may not exist yet.
	 */
	public File makeLog() {
		File ret = null;
		try {
			String path = getLogFile();
			if (path != null) {
				File dir = new File(getLogFile());
				dir.mkdirs();
				ret = new File(dir, FILE_NAME_LOG);
				ret.deleteOnExit();
				
				// Only starts the process; its exit is not awaited.
				Runtime.getRuntime().exec(command);				
			} 
		} catch (IOException e) {
			System.err.println("RunScript have a IO error :" + e.getMessage());
			ret = null;
		} catch (Exception erre) {
			System.err.print("RunScript have a error :" + erre.getMessage());
			ret = null;
		}
		
		return ret;
	}
	
	private String getLogFile() {
		String ret = null;
		// Any state other than mounted, such as read-only, gives null.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			ret = FILE_PATH_LOG;
		} 
		return ret;
	}

	/**
	 * Returns null on any exception. The exit code is not returned, so a failing command that
	 * prints something still yields a non-null string. Example: a stdout line "a" and a stderr
	 * line "b" give "a\nb\n".
	 */
	public static String runIt(String[] cmd) {
		Process m_process;
		String sRet = null;
		try {
			m_process = Runtime.getRuntime().exec(cmd);
	        final StringBuilder sbread  = new StringBuilder();
	        // Each stream is drained on its own thread so that a full pipe on either one cannot
	        // stall the process before waitFor returns.
	        Thread tout = new Thread(new Runnable() {
	            public void run() {
	                BufferedReader reader = new BufferedReader(new InputStreamReader(
	                        	m_process.getInputStream()),8192);
	                String line;
	                try {
	                    while((line = reader.readLine()) != null){
	                        sbread.append(line).append("\n");
	                    }
	                }catch (IOException e) {
	                	e.printStackTrace(System.err);
	                }finally{
	                	try {
	                        reader.close();
	                    }catch (IOException e) {  }
	                }
	            }
	        });
        	tout.start();

	        final StringBuilder sberr  = new StringBuilder();
	        Thread terr = new Thread(new Runnable() {
	            public void run() {
	                BufferedReader reader = new BufferedReader(new InputStreamReader(
	                        	m_process.getErrorStream()),8192);
	                String line;
	                try {
	                    while((line = reader.readLine()) != null){
	                        sberr.append(line).append("\n");
	                    }
	                }catch (IOException e) {
	                	e.printStackTrace(System.err);
	                }finally{
	                	try {
	                        reader.close();
	                    }catch (IOException e) {  }
	                }
	            }
	        });
        	terr.start();

			// Process exit does not mean the readers are done; they may still be draining buffered
			// output, which the waits below cover.
			m_process.waitFor();
			
            // Polls until the stdout reader has finished, then waits for the stderr reader too.
            while (tout.isAlive()) {
                Thread.sleep(50);
            }   
            terr.join();
			// The output is joined stream by stream, not in the order it was printed.
			sRet = sbread.toString() + sberr.toString();
		} catch (IOException ee) {
			System.err.println("RunScript have a IO error :" + ee.getMessage());
			ee.printStackTrace(System.err);
			sRet = null;
		} catch (InterruptedException ie) {
			System.err.println("RunScript have a interrupte error:" + ie.getMessage());
			sRet = null;
		} catch (Exception ex) {
			System.err.print("RunScript have a error :" + ex.getMessage());
			sRet = null;
		}		
		return sRet;
	}

		
	public String[] getCommand() {
		return command;
	}
	public String getStdout() {
		return stdout;
	}
	public String getStderr() {
		return stderr;
	}
	public int getRetvalue() {
		return retvalue;
	}
}
