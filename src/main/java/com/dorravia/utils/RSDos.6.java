package com.dorravia.utils;
import android.util.Log;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;

@BA.ShortName("RSDos")
public final class RSDos {
	private static Process ProcessPtr;
    public static boolean LogRootCommands;
    static String sucmd;
	public static long ProcessTimeout;
	
	private static Object _ProcModul;
	private static String _ProcEventName;
	private static BA _Procmine;
	protected static int _breaker;
	private static int eventc;
    
	public static int Run(String cmd, String[] args,RSDosContext DC) {
		BBoxAlive();
		
		if (_ProcModul != null && _ProcEventName.trim().length() >= 1) {
			if (_ProcModul != null && _ProcEventName.trim().length() > 0 && ProcessTimeout == 0) {
				BA.LogError("RUN: Du hast ein Timeout von 0 da wird es keine Ausgabe zu "
						+ _ProcEventName + " geben!!!");
				BA.Log(new StringBuilder("RUN CMD:").append(cmd).toString());
			}
			else{
				if (ProcessTimeout==0){
						BA.Log("RUN: Warning!!! ProcTimeout is 0");
						BA.Log(new StringBuilder("RUN CMD:").append(cmd).toString());
				}	
			}
		}
		// All run state is static, so only one command can run at a time.
		ProcessPtr = null;
		eventc = 0;
		
		try {
			
			// ExitCode stays -1 until the process result or an error code is stored.
			if (DC!=null){
				DC.Error="";
				DC.Output="";
				DC.ExitCode=-1;
			}
			//UNIX SH !!!
			final Process p = Runtime.getRuntime().exec("sh");
			
			final BufferedReader inputreader = new BufferedReader(
					new InputStreamReader(p.getInputStream()));
			final BufferedReader errorreader = new BufferedReader(
					new InputStreamReader(p.getErrorStream()));
			
			
			if (inputreader.markSupported()){inputreader.mark(16383);}
			if (errorreader.markSupported()){errorreader.mark(16383);}
			
			ProcessPtr = p;
	 
			DataOutputStream os = new DataOutputStream(p.getOutputStream());
			
			String n=" ";
			//Write Command to Systemshell
			os.writeBytes(cmd);			
			
			// When cmd ends with a newline, the first argument follows with no space. Otherwise
			// every argument is joined with one space, e.g. "ls" with {"-l","/"} gives "ls -l /".
			if (cmd.endsWith("\n")==true){n="";os.flush();}
			if (args != null) {
				for (String tmpCmd : args) {
					os.writeBytes(n + tmpCmd);
					n = " ";
				}
				os.flush();
			}
			os.flush();
			_breaker = 0;
			Thread RS;
			
			//ZeichenFang Thread
			if (_ProcModul != null && _ProcEventName.trim().length() > 0) {
				
				RS = new Thread() {
					@Override
					public void run() {
						try {
							
							String thisLine = "";
							char c;
							int l = 0; //Puffer Länge
							
							int value = 0;
							
							while (true) {
								
								value = inputreader.read();								
								if (value == -1) {									
									// At end of stream, characters read since the last send are
									// sent once more before the thread ends.
									if (l > 0) {
										try {
											// Stdout text goes as the first event argument and ""
											// as the second. The stderr thread swaps them, so the
											// handler can tell the streams apart.
											if (_ProcModul != null
													&& _ProcEventName.length() != 0)
												Common.CallSubDelayed3(_Procmine, _ProcModul,
														_ProcEventName, thisLine,
														"");
											
										} catch (Exception ex) {
										} // Bedeutet das Ziel existiert nicht mehr
											// => Kein Abstürzen!
										DoEvents();
									}									
									break;
								}
								l = l + 1;
								c = (char) value;
								
								// Backspace and carriage return are never stored. Backspace
								// deletes the last stored character instead, and does nothing on
								// an empty line.
								if ((value != 8) & (value != 13)) {//Backspace & CR
									thisLine += c;
								}
								if ((value == 8) && (thisLine.length() > 0)) {
									thisLine = thisLine.substring(0,thisLine.length() - 1);
								}
								
								// A chunk is sent to the event on line feed (10), '%' (37),
								// carriage return (13), NUL (0), or once more than 79 characters
								// have arrived since the last send. The counter l restarts at 0
								// after every send.
								if ((value == 10) | (value == 37) | (l > 79)| (value == 13) | ( value == 0) ) {// LF,Prozent oder Vollide Puffer
									try {
										if (_ProcModul != null	&& _ProcEventName.length() != 0)	
											Common.CallSubDelayed3(_Procmine, _ProcModul, _ProcEventName,thisLine,"");
									} catch (Exception ex) {
											// Bedeutet das Ziel existiert nicht mehr
											// => Kein Abstürzen!
									}
									l=0;
									Thread.sleep(2);
								}

								boolean zulang=false;
								// A line longer than 16383 characters is cut to the 1600
								// characters from index 14783 to 16382. For example, at length
								// 16384 the first 14783 and the last character are dropped.
								if (thisLine.length()> 16383){
									zulang=true;
								}
									if (zulang) {
										if (inputreader.markSupported()){inputreader.mark(0);}
										thisLine=thisLine.substring(14783,16383);
										
									} else if ((value == 13)){	
										thisLine="";
									}								
								
							}
						}
					

						catch (Exception eek) {

						}
						
						eventc = eventc + 1;
						Thread.currentThread().interrupt();
					}
				};
				RS.setPriority(Thread.MIN_PRIORITY);
				RS.start();
				
				//ErrorFangThready
				RS = new Thread() {
					@Override
					public void run() {
						
						try {
							String thisLine = "";
							char c;
							int l = 0;							
							int value = 0;

							while (true) {								
								value = errorreader.read();								
								if (value == -1) {									
									if (l > 0) {
										try {
											if (_ProcModul != null
													&& _ProcEventName.length() != 0)
												Common.CallSubDelayed3(_Procmine,_ProcModul,_ProcEventName,"",thisLine);
											} catch (Exception ex) {
										} // Bedeutet das Ziel existiert nicht mehr
											// => Kein Abstürzen!
										DoEvents();
									}
									break;
								}
								
								l = l + 1;
								c = (char) value;
								if ((value != 8) & (value != 13)) {//Backspace & CR
									thisLine += c;
								}
								if ((value == 8) && (thisLine.length() > 0)) {
									thisLine = thisLine.substring(0,thisLine.length() - 1);
								}
								// Stderr also sends a chunk on every backspace (8), which stdout
								// does not.
								if ((value == 10) | (value == 37) |(value == 8) | (l > 79)| (value == 13) |( value == 0)) {// LF,Prozent oder Vollide Puffer
									try {
										if (_ProcModul != null	&& _ProcEventName.length() != 0)	
											Common.CallSubDelayed3(_Procmine, _ProcModul, _ProcEventName,"",thisLine);
										 
									} catch (Exception ex) {
											// Bedeutet das Ziel existiert nicht mehr
											// => Kein Abstürzen!
									}
									l=0;
									Thread.sleep(3);
								}

								boolean zulang=false;
								if (thisLine.length()> 16383){
									zulang=true;
								}
									if (zulang) {
										if (errorreader.markSupported()){errorreader.mark(0);}
										thisLine=thisLine.substring(14783,16383);								
									} else if ((value == 13)){	
										thisLine="";
									}								
								
							}
								
						}
						catch (Exception eek) {
						}
						
						eventc = eventc + 1;						
						Thread.currentThread().interrupt();
					}					
				};
				RS.setPriority(Thread.MIN_PRIORITY);
				RS.start();
			}

			// Closing stdin gives sh end of input, so it runs the written text and exits. Without
			// this the wait below would only end by timeout.
			os.close();//Terminal Entmoden
			
			//Eine Minute	: 60
			//10 Minuten	: 60*10
			//1 Stunde		: 60*60
			
			if (ProcessTimeout >= 1) {				
				long now=System.currentTimeMillis();
				// ProcessTimeout is in seconds, e.g. 600 gives finish = now + 600000 ms.
				long finish=now+ProcessTimeout*1000;
				
				do {
					
					if (_ProcModul != null	&& _ProcEventName.trim().length() > 0)
						DoEvents(); 
					else{
						Thread.sleep(1);
					}
					
				}
				while ( (isAlive(p)==true) && (Thread.interrupted() == false) && (System.currentTimeMillis()<finish) &&(_breaker == 0));
				
				// Still running after the loop and not stopped through _breaker means the timeout
				// expired, so the process is destroyed.
				if (isAlive(p) == true && _breaker == 0) {
					
					if (p != null) {
						if (args != null && args.length > 0) {
							BA.Log(new StringBuilder("Timeout").append(cmd).append(":")
									.append(args[0]).toString());
						} else {
							BA.Log(new StringBuilder("Timeout").append(cmd).append(":")
									.append((String) null).toString());
						}
						try {
							p.destroy();
						} catch (Exception e) {
						}
					}
				}
				ProcessPtr = null;
			} else {
				while (((isAlive(p)==true)) && (Thread.interrupted() == false)&& (_breaker == 0)){
					Thread.sleep(10);
				}
			}
			
			int RetCode=0;
			try {
				// exitValue throws while the process is still running, which yields the exec error
				// code.
				RetCode=p.exitValue();
				} catch (Exception ers) {				
				RetCode=getERROR_EXEC(); 
			}			
			
			// _breaker == 1 here means the run was stopped elsewhere. DC keeps its initial values
			// and the exec error code is returned.
			if (_breaker == 1) {
				RetCode=getERROR_EXEC();
			} else {
								
				// Setting _breaker to 1 marks this run as finished.
				_breaker = 1;

				if (_ProcEventName.trim().length() > 0 && _ProcModul != null) {
					// Waits up to about 2000 x 1 ms for eventc to pass 1. Each reader thread
					// raises eventc once when it ends, so this waits for both.
					for (int t = 0; t < 2000; t++) {
						Thread.sleep(1);
						if (eventc > 1) {
							break;
						}
					}
				}
				// ------Finale Werte Freigeben 
				if (DC!=null){
					DC.Output=Buffered2String(inputreader).trim();
					DC.Error=Buffered2String(errorreader).trim();
					DC.ExitCode=RetCode;					
				}
				// The event target is cleared after every run and must be set again before the
				// next one.
				_ProcModul = null;
				_ProcEventName = "";				
			}
			
	return RetCode;
		} catch (Exception E) {
			String lastError = "";
			
			if (DC!=null) {
				DC.Error="";
			}
			if (DC!=null && E!=null){
				if (E.getMessage()!=null) {
					DC.Error += E.getMessage();}				
				if (E.getCause()!=null) {
					DC.Error += E.getCause().toString();}
				DC.ExitCode = getERROR_EXEC();
			}
			
			if (args != null) {
				if (args.length > 0)
					lastError = new StringBuilder("At command ").append(cmd)
							.append("  ").append(args[0]).toString();
				else
					lastError = new StringBuilder("At command ").append(cmd)
							.toString();
			} else {
				lastError = new StringBuilder("At command ").append(cmd).toString();
			}
			
			BA.Log(lastError);
			
			_ProcEventName="";
			_ProcModul=null;
			_breaker=1;
			// A "permission denied" message maps to the no-root code instead of the exec code.
			if (DC!=null && DC.Error.toLowerCase().contains("permission denied")==true){
				DC.ExitCode=getERROR_NOROOT();
				return getERROR_NOROOT();
			}
			else{			
				return getERROR_EXEC();
			}
		}
		
	}
	
	private static boolean _turun;
	private static Process m_tp;
	
	/**
	 * If m_tp is set and _turun is false, cmd and args are joined with single spaces and passed to
	 * RunTunnel instead of starting a new process.
	 */
	public static int RunAsRoot(String cmd,String[] args,RSDosContext DC){
		
		// Offener Root-Tunnel: Befehlszeile zusammensetzen und durchreichen
		if ((m_tp!=null) && (_turun==false)){
			String CommonCmd=cmd;
		
			if (args!=null){
				for (String mye:args){					
					CommonCmd+=" "+mye;
				}
			}
			return RunTunnel(CommonCmd, DC,false);
		}
		
        BBoxAlive();
        
        if (_ProcModul != null && _ProcEventName.trim().length() >= 1) {
          if (_ProcModul != null && _ProcEventName.trim().length() > 0 && ProcessTimeout == 0 && LogRootCommands==true) {
        	BA.LogError("RUNASROOT: Du hast ein Timeout von 0 da wird es keine Ausgabe zu "	+ _ProcEventName + " geben!!!");
        	BA.Log(new StringBuilder("RUNAsROOT CMD:").append(cmd).toString());
          }
        }
        else
        	if (LogRootCommands==true)  BA.Log("RUNAsROOT: Kein Event gesetzt!");
        
        // An event name without "_" only produces a warning, and only when LogRootCommands is
        // true.
        if ((_ProcEventName.length()>0) && (_ProcEventName.contains("_")==false)){
        	if (LogRootCommands==true) {
	        	BA.LogError("RunASRoot: =========================================");
	        	BA.LogError("EVENTNAME -"+_ProcEventName +"-   WIRD UNNERREICHBAR!!");
	        	BA.LogError("EVENTNAME MUSS _ enthalten !!!");
	        	BA.LogError("================================================");        		
        	}
        }
        
        ProcessPtr = null;
        eventc = 0;
        if (DC!=null){ 
        	DC.Error="";
        	DC.Output="";
        	DC.ExitCode=-1; // Initial Wert
        }
        try {
        	
			final Process p =Runtime.getRuntime().exec(sucmd);
			
			// Su-Prozessausgabe
			final BufferedReader inputreader  = new BufferedReader(new InputStreamReader(p.getInputStream()));
			final BufferedReader errorreader  = new BufferedReader(new InputStreamReader(p.getErrorStream()));

			if (inputreader.markSupported()){inputreader.mark(16383);}
			if (errorreader.markSupported()){errorreader.mark(16383);}
			
			ProcessPtr = p;

			DataOutputStream os = new DataOutputStream(p.getOutputStream());
			
			//Write Command to Systemshell
			String n =  " ";
			boolean shouldflash=false;
			
			if (LogRootCommands==true) BA.LogError(sucmd+" "+cmd);
			
			os.writeBytes(cmd);
			
			if (cmd.endsWith("\n")==true){n="";shouldflash=true;}
			if (args != null) {
				
				if (shouldflash==true){os.flush();}
				for (String tmpCmd : args) {
					os.writeBytes(n + tmpCmd);
					if (LogRootCommands==true) BA.LogError(n + tmpCmd);
					n = " ";
				}
			}
			
			// Stdin is closed right after writing, so the su process reads the command and then
			// end of input.
			os.close();
			
			_breaker = 0;
			
			Thread RS;

			//ZeichenFangThread
			RS = new Thread() {
				@Override
				public void run() {
					try {						
						String thisLine = "";
						char c;
						int l = 0;//Puffer Länge
						int value=0;
						while (true) {
							
							value = inputreader.read();
							if (value == -1) {
								if (l > 0) {
									try {
										if (_ProcModul != null	&& _ProcEventName.length() != 0)
											Common.CallSubDelayed3(_Procmine, _ProcModul, _ProcEventName, thisLine,"");
									} catch (Exception ex) { 
										if (ex.getMessage()!=null) {
											BA.LogError("Error:"+ex.getMessage());
										}
									} // Kein Abstürzen!
									
									DoEvents();
									
								}
								break;
							}
							
							l = l + 1;
							
							c = (char) value;
							
							if ((value != 8) & (value != 13)) {//Backspace & Cr
								thisLine += c;
							}
							if ((value == 8) && (thisLine.length() > 0)) {
								thisLine = thisLine.substring(0,thisLine.length() - 1);
							}							
							
							if ((value == 10) | (value == 37) | (l > 79)| (value == 13) |( value == 0)) {// LF,Prozent oder Vollide Puffer
								try {
									if (_ProcModul != null	&& _ProcEventName.length() != 0)
										Common.CallSubDelayed3(_Procmine, _ProcModul, _ProcEventName,thisLine,"");
									Thread.sleep(2);
								} catch (Exception ex) {
									if (ex.getMessage()!=null) {
										BA.LogError("Error:"+ex.getMessage());
									}
								}
								l=0;
							}
							
							boolean zulang=false;
							if (thisLine.length()> 16383){
								zulang=true;
							}
								if (zulang) {
									if (inputreader.markSupported()){inputreader.mark(0);}
									thisLine=thisLine.substring(14783,16383);
									
								} else if ((value == 13)){	
									thisLine="";
								}								
						}
					}

					catch (Exception eek) {

					}
					
					eventc = eventc + 1;
					Thread.currentThread().interrupt();

				}
			};

			//ErrorFangThready
			Thread RS2  = 	new Thread() {
				@Override
				public void run() {
					try {
						
						String thisLine = "";
						char c;
						int l = 0;
						int value=0;

						while (true) {

							value = errorreader.read();
							if (value == -1) {
								if (l > 0) {
									try {
										if (_ProcModul != null	&& _ProcEventName.length() != 0)
											Common.CallSubDelayed3(_Procmine, _ProcModul, _ProcEventName,"",thisLine);
									} catch (Exception ex) { }
									// Bedeutet das Ziel existiert nicht mehr
									// => Kein Abstürzen!
									DoEvents();
								}
								break;
							}
							
							l = l + 1;
							c = (char) value;
							if ((value != 8) & (value != 13)) {//Backspace & Cr
								thisLine += c;
							}
							if ((value == 8) && (thisLine.length() > 0)) {
								thisLine = thisLine.substring(0,thisLine.length() - 1);
							}
							
							if ((value == 10) | (value == 37) |	(value == 8) |(l > 79)| (value == 13) |(value == 0)) {
								try {
									if (_ProcModul != null	&& _ProcEventName.length() != 0)
										Common.CallSubDelayed3(_Procmine, _ProcModul, _ProcEventName,"",thisLine);
									Thread.sleep(3);
								} catch (Exception ex) {
											// Bedeutet das Ziel existiert nicht mehr
											// => Kein Abstürzen!
								}
								l=0;
							}
							
							boolean zulang=false;
							if (thisLine.length()> 16383){
								zulang=true;
							}
								if (zulang) {
									if (errorreader.markSupported()){errorreader.mark(0);}
									thisLine=thisLine.substring(14783,16383);								
								} else if ((value == 13)){	
									thisLine="";
								}
						}
							
					}

					catch (Exception eek) {}
					
					eventc = eventc + 1;
					Thread.currentThread().interrupt();
					
				}				
					
			};
			
			// The reader threads start only when an event target is set. Otherwise output is read
			// from the readers only after the process ends.
			if (_ProcModul != null && _ProcEventName.length() > 0) {
				RS.setPriority(Thread.MIN_PRIORITY);
				RS.start();
					
				RS2.setPriority(Thread.MIN_PRIORITY);
				RS2.start();
			}
				
			os.close();
			
			boolean mustdo=true;
			if (_ProcModul != null && _ProcEventName.trim().length() > 0){mustdo= true;}
			else {mustdo=false;}
			
			if (mustdo==true && ProcessTimeout < 1){
				BA.LogError("Warning "+_ProcEventName+" has Timout 0!");	
			}
			if (ProcessTimeout >= 1) {
				long now=System.currentTimeMillis();
				long finish=now+ProcessTimeout*1000;
				do {					
					 if (mustdo) DoEvents();
					 else Thread.sleep(10);
				}
				while ((isAlive(p)==true) && (Thread.currentThread().isInterrupted() == false) && (System.currentTimeMillis()<finish) &&(_breaker == 0));
								
				if (isAlive(p)==true && _breaker == 0) {
					if (p != null) {
						if (args != null && args.length > 0 && args[0]!=null){
							BA.Log(new StringBuilder("Timeout RunAsRoot").append(cmd).append(":").append(args[0]).toString());
						}
						else{
							BA.Log(new StringBuilder("Timeout RunAsRoot").append(cmd).toString());
						}
						if (_ProcModul != null	&& _ProcEventName.length() > 0){RS.join();RS2.join();}	
							
						RunOrRunAsKill();
						
					}
				}
				ProcessPtr = null;
			} else {
				
				// With no timeout the wait ends only when the process exits or this thread is
				// interrupted. _breaker is not checked here, unlike in Run.
				while ((isAlive(p)==true) && (Thread.currentThread().isInterrupted() == false)){
					Thread.sleep(10);
					if (mustdo==true){ DoEvents(); //Sonst Blockade
					}
				}
			}
			
			int RetCode=0;
			try {
				RetCode=p.exitValue();
				} catch (Exception ers) {
					RetCode=getERROR_EXEC();
			}
			
			if (_breaker == 1) {
				RetCode=getERROR_EXEC();
			} else {
				
				_breaker = 1;

				if (_ProcEventName.trim().length() > 0 && _ProcModul != null) {
					for (int t = 0; t < 2000; t++) {
						Thread.sleep(1);
						if (eventc > 1) {
							break;
						}
					}
				}

				if (DC!=null){
					DC.Output=Buffered2String(inputreader).trim();
					DC.Error=Buffered2String(errorreader).trim();
					DC.ExitCode=RetCode;					
				}
				
				_ProcModul = null;
				_ProcEventName = "";

			} // if breaker=0
			
	return RetCode;
		} catch (Exception E) {
			
			if (DC!=null){
				DC.Error="";
				if (DC!=null && E!=null){
					if (E.getMessage()!=null) {
						DC.Error += E.getMessage();}
					if (E.getCause()!=null) {
						DC.Error += E.getCause().toString();}
					BA.LogError("Exception RunAsRoot");
						DC.ExitCode = -1;
					}
				}				
			
			String EOUTP="";
			if (E.getMessage()!=null) {
				EOUTP =E.getMessage();
			}
			
			if (args != null) {
				if (args.length > 0) {
					BA.Log(EOUTP+new StringBuilder("\n Error At command ").append(cmd)
							.append("  ").append(args[0]).toString());
					}			
				else{
					BA.Log(EOUTP+new StringBuilder("\n Error At command ").append(cmd).toString());
				}
			} else {
				BA.Log(EOUTP+new StringBuilder("\n Error At command ").append(cmd).toString());
			}			
			
			// "not allowed to su" or "epipe (broken pipe)" in the error text counts as missing
			// root and sets Globals._m_isrooted to false.
			if (DC!=null && DC.Error.toLowerCase().contains("not allowed to su") | DC.Error.toLowerCase().contains("epipe (broken pipe)")){
				DC.ExitCode=getERROR_NOROOT();
				Globals._m_isrooted=false;
				return getERROR_NOROOT();
			}
			else{
				// Only the non-root path leaves the event target and _breaker unchanged.
				_ProcEventName="";
				_ProcModul=null;
				_breaker = 1;
				return getERROR_EXEC();
			}
			
			}
			
	}
	
	/**
	 * Splits on single spaces, so two spaces in a row give an empty argument. An empty string
	 * gives cmd "" with no arguments, and null returns -1.
	 */
	public static int RunAsRoot2(String CommandLine, RSDosContext RDC) {
		if (CommandLine != null) {
			int res=-1;
			
			String[] tcmd=CommandLine.split(" ");
			String cmd=tcmd[0];

			//Mache args unabhängig und kopiere
			int len=tcmd.length-1;
			
			String[] args=new String[len];

			for (int t=0;t<len;t++){
				//Kopiere aller restlichen Strings um
				args[t]=tcmd[t+1];
			}		
			
			res=RunAsRoot(cmd, args,RDC);
		
			// An exit code of 255 is reported as 0.
			if (res==255){res=0;}
			return res;
		}
		return -1;
	}					
	
	/**
	 * Holds the result of a run: Output and Error are trimmed text from stdout and stderr, and
	 * ExitCode is the process exit code or an error code.
	 */
	@BA.ShortName("RSDosContext")
	public static class RSDosContext {
		
		public String Output="";
		public String Error="";
		public int ExitCode=0;	
	}
	
	@BA.Hide
	public static final class Globals {
		public static Object _m_isrooted = null;
		public static Process tp = null;
		public static int result = 0;
		public static DataOutputStream os = null;
	}
}
