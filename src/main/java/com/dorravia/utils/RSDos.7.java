package com.dorravia.utils;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;

@BA.ShortName("RSDos")
public final class RSDos {

    private static Process m_tp;
    private static Process m_proot;
    private static DataOutputStream proot_os;
    private static boolean _askingnow;
    static String sucmd;


    public static String BBoxPath;
    public static long ProcessTimeout;
    private static RSDosContext RDC;
    static BA _initprocmodul;
    static Object _initModul;

    /**
     * Shared root-check state. _m_isrooted is null until a check has finished, then Boolean true
     * or false; later OpenTunnel calls report this cached value without starting su again, until
     * RESETGLOBALS clears it.
     */
    @BA.Hide
    public static final class Globals {


        public static Object _m_isrooted = null;
        public static Process tp = null;
        public static int result = 0;
        public static DataOutputStream os = null;

    }

    @BA.ShortName("RSDosContext")
    public static class RSDosContext {
        public String Output = "";
        public String Error = "";
        public int ExitCode = 0;
    }

    public void RunAsyncX(final String Command,final int TimeOut) {
        Thread runner = new Thread() {
            public void run() {
                try {
                    // Command goes to su's standard input. Closing the stream lets su exit after
                    // running it.
                    Process p = Runtime.getRuntime().exec("su");
                    DataOutputStream os = new DataOutputStream(p.getOutputStream());
                    os.writeBytes(Command);
                    os.flush();
                    os.close();

                    // TimeOut is the polling interval in ms, not a limit; the loop ends only when
                    // su exits or the thread is interrupted.
                    while (RSDos.isAlive(p) & !Thread.currentThread().isInterrupted()) {
                        Thread.sleep(TimeOut);
                    }
                    p.waitFor();
                } catch (Exception e1) {
                    if (e1.getLocalizedMessage() != null)
                        BA.Log("ERROR RunAsync\n" + e1.getLocalizedMessage());
                }
                Thread.currentThread().interrupt();
            }

        };
        runner.setDaemon(true);
        runner.start();
    }

    /**
     * Writes Batch to a script in the cache folder and runs it with "bash" through the BusyBox at
     * BBoxPath, as root if UseRoot is set. The script is deleted afterwards.
     *
     * @return exitcode, -1 if the script could not be written
     */

    public synchronized int RunBBatch(String Batch, RSDosContext RDC, boolean UseRoot) {
        int i = -1;
        // Every call uses the same script path. Only calls on this instance are serialized by
        // synchronized.
        String CacheFolder = BA.applicationContext.getCacheDir().getAbsolutePath().toString();
        String CacheFile = CacheFolder + "/rbar.sh";
        if (StringToFile(Batch, CacheFile) == -1) {
            BA.LogError("String to file failed " + CacheFile);
        } else {
            String[] Args = {"bash", CacheFile};
            Chmod(CacheFile, 0777);
            i = 0;
            // ProcessTimeout is zeroed while the script runs and restored afterwards, so the
            // caller's setting survives the call.
            long mpto = ProcessTimeout;
            ProcessTimeout = 0;
            if (UseRoot) {
                // BBoxPath must be non-null because it is trimmed. When it is blank the script is
                // still written and deleted, and 0 is returned.
                if (!BBoxPath.trim().isEmpty()) {
                    i = RunAsRoot(BBoxPath, Args, RDC);
                } else {
                    BA.LogError("RunBBatch Error : BBoxPath is Empty!");
                }
            } else {
                if (!BBoxPath.trim().isEmpty()) {
                    i = Run(BBoxPath, Args, RDC);
                } else {
                    BA.LogError("RunBBatch Error : BBoxPath is Empty!");
                }
            }
            ProcessTimeout = mpto;

            File f = new File(CacheFile);
            f.delete();
        }
        return i;
    }


    public void RunComponent(String Modul) {
        Intent shareIntent = new Intent();

        // Modul is a class name relative to the package; for example "MyService" becomes
        // BA.packageName + ".MyService". The component is started as a service.
        ComponentName component = new ComponentName(BA.packageName,
                BA.packageName + "." + Modul);

        shareIntent.setComponent(component);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

        BA.applicationContext.startService(shareIntent);

    }

    public int ShellExecute(String Command) {
        int r = 0;

        try {
            // Runtime.exec(String) splits Command on whitespace and runs it without a shell, so
            // pipes and redirections are not interpreted.
            Process p = Runtime.getRuntime().exec(Command);
            if (p != null) {
                while (isAlive(p)) {
                    Sleep(10);
                }
                // Returns the process exit value after polling every 10 ms. It returns 0 if exec
                // throws.
                r = p.exitValue();
            }
        } catch (Exception e) {
            BA.LogError("ShellExecute: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
        return r;
    }

    /**
     * Runs the Command in the background of a new shell on another thread and returns immediately,
     * without waiting for its output.
     */
    public static void RunFast(final String Command) {
        Thread runner = new Thread() {
            public void run() {

                try {
                    Process p0 = Runtime.getRuntime().exec("sh");
                    DataOutputStream os = new DataOutputStream(p0.getOutputStream());
                    // " &" puts Command in the background and "\n" ends the line. Closing stdin
                    // then lets sh exit without waiting for Command.
                    os.writeBytes(Command);
                    os.writeBytes(" &");
                    os.writeBytes("\n");
                    os.flush();
                    os.close();
                } catch (Exception e) {
                    BA.LogError("Error FNR " + e.getMessage());
                    Thread.currentThread().interrupt();
                }
            }
        };

        runner.setDaemon(true);
        runner.start();
    }

    /**
     * Runs the Command in a shell and waits until it ends or TimeOut milliseconds have passed
     * (0 waits without limit). The output is written to DC.
     */
    public static int RunFast(String Command, RSDosContext DC, long TimeOut) {
        int i = 0;
        try {

            Process p = Runtime.getRuntime().exec("sh");
            DataOutputStream os = new DataOutputStream(p.getOutputStream());
            BufferedReader inputreader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            // Command should end with a newline. Closing stdin makes sh exit once the input is
            // consumed.
            inputreader.mark(16383);
            os.writeBytes(Command);
            os.flush();
            os.close();
            long starttime = (long) System.currentTimeMillis();

            // For example, TimeOut 3000 polls every 20 ms for at most 3 s. A shell still alive
            // after that is destroyed once its output has been read.
            if (TimeOut == 0) {
                while (isAlive(p) & !Thread.currentThread().isInterrupted()) {
                    Sleep(10);
                }
            } else {
                while (isAlive(p) & !Thread.currentThread().isInterrupted() & (System.currentTimeMillis() - starttime) < TimeOut) {
                    Sleep(20);
                }
            }
            if (DC != null) {
                // Output is read only after the wait. DC.ExitCode and the return value are 0
                // whenever no exception occurs, not the shell's exit value; they are 1 on any
                // exception.
                DC.Output = Buffered2String(inputreader).trim();
            }
            inputreader.close();

            if (isAlive(p)) {
                p.destroy();
            }
        } catch (Exception e) {
            if (DC != null) DC.ExitCode = 1;
            return 1;
        }
        if (DC != null) DC.ExitCode = 0;
        return i;
    }

    /**
     * Keeps one long-lived root shell shared by all RunFastROOT calls. A new one is started with
     * sucmd, and the old stream closed, only when the previous shell has ended.
     */
    private static Process pRoot() {

        if (!(isAlive(m_proot))) {
            try {
                if(proot_os!=null) proot_os.close();
                m_proot = Runtime.getRuntime().exec(sucmd);
                proot_os = new DataOutputStream(m_proot.getOutputStream());
            }catch (IOException e) {
                e.printStackTrace();
                BA.LogError("pROOT" + e.getMessage() + " " + e.getCause());
            }
        }
        return m_proot;
    }

    public void RunFastROOT(final String Command) {

        Thread runnerx = new Thread() {
            public void run() {

                try {

                    Process p0 = pRoot();
                    if (p0 == null) {
                        BA.LogError("p0 is null");
                    }
                    // Commands are backgrounded with " &" so the shared shell is ready for the
                    // next one at once; the stream is flushed but kept open.
                    proot_os.writeBytes(Command);
                    proot_os.writeBytes(" &");
                    proot_os.writeBytes("\n");
                    proot_os.flush();


                } catch (Exception e) {
                    BA.LogError("Error FR " + e.getMessage());
                    Thread.currentThread().interrupt();
                }
            }
        };

        runnerx.setDaemon(true);
        runnerx.start();
    }

    public void CloseTunnel() {
        if (m_tp != null) {
            BA.LogError("ByeBye SU");
            m_tp.destroy();
            m_tp = null;
        }

    }


    /** Returns True and logs a warning when called on the UI thread.
     */
    public static boolean OnMainThread() {
        // Returns false if the looper check throws.
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                BA.LogError("UI Thread!");
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Clearing _m_isrooted to null makes the next OpenTunnel or OpenTunnelALT call start a fresh
     * su check.
     */
    public void RESETGLOBALS() {
        Globals._m_isrooted = null;
        Globals.tp = null;
        Globals.result = 0;
        Globals.os = null;
    }

    /**
     * Asks for root access in the background and then calls root_access or root_error of Modul.
     */
    public void OpenTunnel(final BA bpa, final Object Modul) {


        final class Loperation extends AsyncTask<String, Void, String> {

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected String doInBackground(String... params) {

                Long mx = currentTimeMillis();
                // Waits while another check is in progress, but for at most 10 s, so a stuck check
                // cannot block this one forever.
                while (_askingnow && !Thread.interrupted() && currentTimeMillis() - mx<10000L) {
                    Sleep(100L);
                }
                try {



                    _initprocmodul = bpa;
                    _initModul = Modul;
                    if (Globals._m_isrooted == null) {
                        try {
                            BA.LogError("Getting Root...");

                            if (!(isAlive(Globals.tp))) {
                                // On SDK 18 and later, "su -mm" is used when "su -h" lists that
                                // option. Once sucmd already holds it, the probe is skipped.
                                if (Android_SDK_Version() >= 18&&!"su -mm".equals(sucmd)) {
                                    RunFast("su -h", RDC, 10000);

                                    if (RDC.Output.contains("-mm")) {
                                        sucmd = "su -mm";
                                    }
                                }


                                _askingnow = true;
                                Globals.result = 1;
                                BA.LogError("SU " + sucmd);

                                Globals.tp = Runtime.getRuntime().exec(sucmd);
                                Globals.os = new DataOutputStream(Globals.tp.getOutputStream());
                                BufferedReader inputreader = new BufferedReader(new InputStreamReader(Globals.tp.getInputStream()));
                                // If "id" fails, the shell falls back to the BusyBox "id" at
                                // BBoxPath. A line containing "uid=0" means the shell runs as
                                // root.
                                Globals.os.writeBytes("id || " + RSDos.BBoxPath + " id\n");
                                Globals.os.flush();

                                BA.LogError("StartSleep");
                                long startT = currentTimeMillis();
                                while (isAlive(Globals.tp) && !Thread.interrupted() && !Thread.interrupted()) {
                                    while (inputreader.ready() && !Thread.interrupted()) {

                                        String output = inputreader.readLine();
                                        // The first line read decides the result. "uid=0" keeps
                                        // the shell in m_tp so that CloseTunnel can end it later.
                                        // Any other non-null line marks the device as not rooted
                                        // and kills the shell.
                                        if (output != null && output.toLowerCase().contains("uid=0")) {

                                            m_tp = Globals.tp;
                                            Globals.result = 0;
                                            Globals._m_isrooted = true;

                                        } else if (output != null || currentTimeMillis() - startT > 20000) {
                                            Globals.result = -1;
                                            Globals._m_isrooted = false;
                                            try {
                                                if (isAlive(Globals.tp)) {
                                                    Globals.tp.destroy();
                                                    Globals.tp = null;
                                                }
                                            } catch (Exception e) {

                                            }
                                        }
                                    }
                                    if (Globals._m_isrooted != null || !isAlive(Globals.tp)) {
                                        break;
                                    }
                                    long l = currentTimeMillis() % 1000L;
                                    Sleep(500L);
                                }
                                BA.LogError("endsleep ");
                            }
                        } catch (Exception e) {
                            if (e.getMessage() != null) {
                                BA.LogError("Rooterror" + e.getMessage());
                            }
                        }
                        // Reaching here with no answer, whether from an exception or a shell that
                        // died, counts as a failure.
                        if (Globals._m_isrooted == null) {
                            Globals.result = -1;
                        }
                        _askingnow = false;
                        BA.LogError("Result " + Globals.result);

                        // Result 0 or 255, or a cached true, counts as root access. Each callback
                        // is raised only when Modul is non-null and the sub exists.
                        if ((Globals.result == 0) | (Globals.result == 255) | (Globals._m_isrooted != null && ((Boolean) Globals._m_isrooted).booleanValue())) {
                            Globals._m_isrooted = true;
                            if (bpa.subExists("root_access") && Modul != null) {
                                Common.CallSubDelayed(bpa, Modul, "root_access");
                            }
                        } else {
                            Globals._m_isrooted = false;
                            if (bpa.subExists("root_error") && Modul != null) {
                                BA.LogError("Error1 " + Globals.result);
                                Common.CallSubDelayed(bpa, Modul, "root_error");
                            }
                        }
                        DoEvents();
                    } else if ((Globals._m_isrooted != null && ((Boolean) Globals._m_isrooted).booleanValue())) {
                        if (Modul != null && bpa.subExists("root_access")) {
                            Common.CallSubDelayed(bpa, Modul, "root_access");
                        }
                    } else if (Modul != null && bpa.subExists("root_error")) {
                        BA.LogError("Error2 " + Globals._m_isrooted);
                        Common.CallSubDelayed(bpa, Modul, "root_error");
                    }
                    DoEvents();

                } catch (Exception e) {

                }

                return "OpenTunnel excecuted";
            }

            @Override
            protected void onProgressUpdate(Void... values) {
            }

            @Override
            protected void onPostExecute(String result) {

            }
        }

        new Loperation().execute();

    }


    public void OpenTunnelALT(final BA bpa, final Object Modul) {


        try {

            _initprocmodul = bpa;
            _initModul = Modul;

            if (Globals._m_isrooted == null) {
                Thread runnerZ = new Thread(new Runnable() {
                    public void run() {

                        try {
                            BA.LogError("Getting Root...");

                            // Unlike OpenTunnel, this wait has no time limit.
                            while (_askingnow && !Thread.interrupted()) {
                                Sleep(100);
                            }
                            if (!(isAlive(Globals.tp))) {
                                _askingnow = true;
                                Globals.result = 1;
                                BA.LogError("SU " + sucmd);

                                Globals.tp = Runtime.getRuntime().exec(sucmd);
                                Globals.os = new DataOutputStream(Globals.tp.getOutputStream());
                                BufferedReader inputreader = new BufferedReader(new InputStreamReader(Globals.tp.getInputStream()));
                                Globals.os.writeBytes("id || " + RSDos.BBoxPath + " id\n");
                                Globals.os.flush();
                                DoEvents();
                                BA.LogError("StartSleep");
                                long startT = currentTimeMillis();
                                while (isAlive(Globals.tp) && !Thread.interrupted() && !Thread.interrupted()) {
                                    while (inputreader.ready() && !Thread.interrupted()) {

                                        String output = inputreader.readLine();
                                        if (output != null && output.toLowerCase().contains("uid=0")) {

                                            m_tp = Globals.tp;
                                            Globals.result = 0;
                                            Globals._m_isrooted = true;

                                        } else if (output != null || currentTimeMillis() - startT > 20000) {
                                            Globals.result = -1;
                                            Globals._m_isrooted = false;
                                            try {
                                                if (isAlive(Globals.tp)) {
                                                    Globals.tp.destroy();
                                                    Globals.tp = null;
                                                }
                                            } catch (Exception e) {

                                            }
                                        }
                                    }
                                    if (Globals._m_isrooted != null || !isAlive(Globals.tp)) {
                                        break;
                                    }
                                    long l = currentTimeMillis() % 1000L;
                                    if (l == 0L) DoEvents();
                                    Sleep(500L);
                                }
                                BA.LogError("endsleep ");
                            }
                        } catch (Exception e) {
                            if (e.getMessage() != null) {
                                BA.LogError("Rooterror" + e.getMessage());
                            }
                        }
                        if (Globals._m_isrooted == null) {
                            Globals.result = -1;
                        }
                        _askingnow = false;
                        BA.LogError("Result " + Globals.result);

                        if ((Globals.result == 0) | (Globals.result == 255) | (Globals._m_isrooted != null && ((Boolean) Globals._m_isrooted).booleanValue())) {
                            Globals._m_isrooted = true;
                            Thread runxy = new Thread(new Runnable() {
                                public void run() {

                                    // The "-mm" probe runs on its own thread after success, so it
                                    // only changes sucmd for later su starts.
                                    if (Android_SDK_Version() >= 18) {
                                        RunFast("su -h", RDC, 10000);
                                        if (RDC.Output.contains("-mm")) {
                                            sucmd = "su -mm";
                                        }
                                    }

                                }
                            });
                            runxy.start();

                            if (bpa.subExists("root_access") && Modul != null) {
                                Common.CallSubDelayed(bpa, Modul, "root_access");
                            }
                        } else {
                            Globals._m_isrooted = false;
                            if (bpa.subExists("root_error") && Modul != null) {
                                BA.LogError("Error1 " + Globals.result);
                                Common.CallSubDelayed(bpa, Modul, "root_error");
                            }
                        }
                        DoEvents();
                    }
                });
                BA.submitRunnable(runnerZ, this, 0);
            } else if ((Globals._m_isrooted != null && ((Boolean) Globals._m_isrooted).booleanValue())) {
                if (Modul != null && bpa.subExists("root_access")) {
                    Common.CallSubDelayed(bpa, Modul, "root_access");
                }
            } else if (Modul != null && bpa.subExists("root_error")) {
                BA.LogError("Error2 " + Globals._m_isrooted);
                Common.CallSubDelayed(bpa, Modul, "root_error");
            }
            DoEvents();
        } catch (Exception e) {

        }

    }

    public void InitializeAsync(BA ba, String EventName, String Dir, String FileName) {
        // Raises EventName_ready with true when the callable completes and with false if it fails.
        BA.runAsync(ba, this, EventName + "_ready", new Object[]{false}, new Callable<Object[]>() {
            public Object[] call() throws Exception {
                return new Object[]{true};
            }
        });
    }

    public void BARunAsync(final BA bpa, final Object Modul, final String subName) {
        Thread runx = new Thread(new Runnable() {
            public void run() {

                // Looper.prepare throws if the thread already has a looper, hence the check before
                // raising the event.
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                bpa.raiseEvent(this, subName);
            }

        });
        BA.submitRunnable(runx, this, 0);
    }

    private static int RunTunnelStatic(String Commands, RSDosContext DC, boolean longwait) {
        return RunTunnel(Commands, DC, longwait);
    }

    public static long currentTimeMillis() {

        return System.currentTimeMillis();
    }

    public boolean isPaused(BA ProcBA, Object PModul) {
        // Defaults to true, so a failing check reports the module as paused.
        boolean pused = true;

        try {
            pused = Common.IsPaused(ProcBA, PModul);
        } catch (Exception e) {
        }

        return pused;
    }

}
