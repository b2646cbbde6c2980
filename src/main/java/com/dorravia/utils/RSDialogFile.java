/*
 * Shows a directory-browsing file picker as an AlertDialog for B4A code. Show sets the start
 * directory, has listDirs fill m_entries, and builds the dialog around DirAdapter, which renders
 * that list. Clicking a directory refills the list in place. Clicking a file stores its path,
 * raises the registered event with ResponsePositive and closes the dialog. If SetEventName
 * registered no event sub, Show pumps events until a handler sets lastid, then returns that code.
 * The OK and Cancel handlers and the modal path clear the event registration, so SetEventName must
 * be called again before each asynchronous Show.
 */
package com.dorravia.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.constants.Colors;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@BA.ShortName("RSDialogFile")
@BA.ActivityObject
public class RSDialogFile implements AdapterView.OnItemClickListener,DialogInterface.OnClickListener {

	public RSDialogFile() {}
	Context m_context;
	ListView m_list;
	File m_currentDir; 
	AlertDialog m_alertDialog;
	
	/**
	 * Shared with DirAdapter, which is built on this same list, so listDirs clears and refills it
	 * in place and a notifyDataSetChanged call redraws it.
	 */
	List<File> m_entries = new ArrayList<File>();
	List<File> mf_entries = new ArrayList<File>();
	
	public boolean ScreenOn = true;
	
	/**
	 * Comma-separated name suffixes for files; '*' characters are stripped before matching, and
	 * directories are never filtered.
	 */
	private String _Filter = "";
	public String getFilter()
	{
		return _Filter;
	}

	public void setFilter(String _Filter)
	{
		this._Filter = _Filter;
	}

	private int _DirTextColor = -1;
	private int _DirTextBackgroundColor = Colors.RGB(32, 32, 32);
	
	private float _TextSize = 17.0F;
	
	
	private int _FileTextColor = -1;
	/**
	 * Static, so every instance reads and writes the same selection: OK stores the current
	 * directory path here, a file click stores the file path, and entering a directory clears it.
	 */
	private static String _SelectedFile = "";
	private static String _SelectedDir = "";
	
	private String _ProcEventName; // Name des Events	
	private Object _ProcModul; // In dieses Module wird das Event abgefeuert
	
	/**
	 * Result code of the last dialog run; the modal loop in Show treats 0 as still open.
	 */
	private int lastid;
	
	/**
	 * These codes are negative so none can be 0, the modal loop's open marker; ResponsePositive
	 * and ResponseCancel equal DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
	 */
	public final int ResponsePositive = -1;
	public final int ResponseCancel = -2;
	public final int ResponseNegative = -3;
	public final int ResponseDismiss  = -4;

	private boolean _BrowserMode = false;

	public static final int FLAG_FILL_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;
	public static final int FLAG_WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;
	public static final int FLAG_WIDTH_FROM_TITLE = -3;

		
	private DirAdapter mDirAdapter = null;

	@BA.Hide
	public class DirAdapter extends ArrayAdapter<File>
	{
	  	  /**
	  	   * Reads m_context and m_entries at construction, so it must be created after Show
	  	   * assigns the context and runs listDirs.
	  	   */
	  	  public DirAdapter(int resid) 
		  {
			  super(m_context, resid,m_entries);
		  }
	  
		  
		  @Override
		  public View getView(int position, View convertView, ViewGroup parent) 
		  {
		  	// simple_list_item_1 yields a TextView, so the cast holds; entries get the file or
		  	// directory color and show only their name, not their path.
		  	TextView textview  = (TextView)super.getView(position, convertView, parent);
		  	{
			  if(m_entries.get(position)==null)
			  {
			  		textview.setText("..");
			  }
			  else
			  {
			  		if(m_entries.get(position).isFile())
			      	{		
			      		textview.setTextColor(_FileTextColor);
			      	}	
			  		if(m_entries.get(position).isDirectory())
			  		{
			  			textview.setTextColor(_DirTextColor);
			  		}		
			  		textview.setText(m_entries.get(position).getName());
			  		textview.setGravity(_ListBoxGravity);
			  		textview.setSingleLine(true);			  	
			  }
			  
				// A size of 0 keeps the layout's own text size; any other value is applied in dip.
				if(_TextSize!=0)
		  			textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP,_TextSize);
				
				textview.setBackgroundColor(_DirTextBackgroundColor);
			  	textview.setGravity(_ListBoxGravity);			  	
			  	textview.setSingleLine(true);
			  	textview.setLongClickable(false);
			  	textview.setBackgroundResource(android.R.drawable.list_selector_background );
				
		  	}
			return textview;
		  }
	}

	
	/**
	 * Rebuilds the entries for m_currentDir: a ".." entry, then the subdirectories sorted by
	 * lower-cased name, then the files that pass the filter.
	 */
	private void listDirs()
	{
        m_entries.clear();
        
    	String[] filt=_Filter.split(",");
        File[] files = m_currentDir.listFiles();
        
        // A directory without a parent, such as "/", gets no ".." entry, so the user cannot go
        // above it.
        if(m_currentDir.getParent()!=null)
        {
        	m_entries.add(new File(".."));
        }
            
        if(files!=null)
        {
            for(File file : files)
            {
                 if (file.isDirectory()) 
                 {
                	 m_entries.add(file);
                 }
            }
        }
        // The sort runs before any file is added, so it orders only the directories and "..";
        // files follow in listFiles order.
        Collections.sort(m_entries, new Comparator<File>() { 
            public int compare(File f1, File f2) { 
                    return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase()); 
            } 
        });
        if(files!=null)
        {
            for(File file : files)
            {
                 if (!file.isDirectory()) 
                 {
            		 boolean pick=true;
            		 // An empty filter splits to one empty suffix, which every name ends with, so
            		 // all files pass. "*.txt,*.log" becomes ".txt" and ".log", and the endsWith
            		 // match is case-sensitive.
            		 if(filt.length>0)
            		 {
            			 pick=false;
                     	for(int t=0;t<filt.length;t++)
                     	{
                    		filt[t]=filt[t].replace("*","");
                     		if(file.getName().endsWith(filt[t]))
                     			pick=true;
                     	}
            		 }
            		 if(pick)
    		        		m_entries.add(file);
                 }
            }
        }
	}
	
	private BA _Modul=null;
	/**
	 * Registers the event only if bpa reports the sub exists; otherwise it logs the missing sub
	 * and clears any earlier registration, which makes the next Show modal.
	 */
	public void SetEventName(BA bpa,Object Modul,String EventName)
	{
		if(bpa.subExists(EventName)==false)
		{
			if(EventName.length()>0 && EventName.contains("_")==false)
			{
				BA.LogError("RSDialog:========================================");
				BA.LogError("EVENTNAME -"+EventName+"-   WIRD UNNERREICHBAR!!");
				BA.LogError("EVENTNAME MUSS _ enthalten !!!");
				BA.LogError("================================================");
			}
			BA.Log("Sub not found! the sub "+EventName+" on -> "+bpa.getClassNameWithoutPackage()+" !");
			_ProcModul=null;
			_ProcEventName="";
		}
		else
		{
			_ProcModul=Modul;
			_ProcEventName=EventName;
		}
	}

	public float getTextSize() {
		return _TextSize;
	}
	public void setTextSize(float _TextSize) {
		this._TextSize = _TextSize;
	}

	
	public int getDirTextBackgroundColor() {
		return _DirTextBackgroundColor;
	}
	
	public static final int Android_SDK_Version()
    {
		return Build.VERSION.SDK_INT;
    }

	
	public void setDirTextBackgroundColor(int _DirTextBackgroundColor) {
		this._DirTextBackgroundColor = _DirTextBackgroundColor;
	}
	
	
	/**
	 * With an event registered, returns at once with lastid from the previous run. Otherwise it
	 * blocks and returns -1 for OK or a picked file, -2 for Cancel, -4 on rotation, or 0 if the
	 * app left the foreground.
	 */
	public int Show(final BA bpa,String startDir,String Title,Object PositiveText,Object CancelText,int Width,int Height)
	{
		_Modul=bpa;
		final Activity ctx = bpa.activity;

		m_context=ctx;
		// A null start directory falls back to the external storage root.
		if(startDir!=null)
		{
			m_currentDir=new File(startDir);  
		}
		else
		{
			m_currentDir=Environment.getExternalStorageDirectory();
		}
		{
			listDirs();
			
			DirAdapter adapter = new DirAdapter(android.R.layout.simple_list_item_1);
			mDirAdapter = adapter;
			
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setTitle(Title);
			builder.setAdapter(adapter, this);
			builder.setIcon(android.R.drawable.ic_menu_search);
			{
				if(PositiveText==null)
					PositiveText=BA.applicationContext.getResources().getString(android.R.string.ok);

				builder.setPositiveButton(PositiveText.toString(), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) 
					{
						lastid= ResponsePositive;
						// OK stores the current directory's path before the event, so in browser
						// mode the selection is a directory.
						_SelectedFile=(m_currentDir.getAbsolutePath());
						
						if(_ProcModul!=null)
							if(_ProcEventName.length()>0)
								try
								{
									bpa.raiseEvent(RSDialogFile.this, _ProcEventName,new Object[] { lastid });
								}
								catch(Exception ex){} 
						_ProcModul=null;
						
					    if(ctx!=null && ctx.isFinishing()==false && m_alertDialog!=null && m_alertDialog.isShowing())
					    	m_alertDialog.dismiss();

						m_alertDialog=null;
						_ProcModul=null;
						_ProcEventName="";
					}
				});
			}
			
			
			// Browser mode has no Cancel button, so the dialog ends through OK, a file click,
			// rotation or the app leaving the foreground.
			if(_BrowserMode==false)
			{
				if(CancelText==null)
					CancelText=BA.applicationContext.getResources().getString(android.R.string.cancel);

				builder.setNegativeButton(CancelText.toString(), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) 
					{
						lastid = ResponseNegative;
						if(_ProcModul!=null)
							if(_ProcEventName.length()>0)
								try
								{
									bpa.raiseEvent(RSDialogFile.this, _ProcEventName,new Object[] { lastid });
								}
								catch(Exception ex){} 
					 	// The event received ResponseNegative (-3), but id here is
					 	// DialogInterface.BUTTON_NEGATIVE (-2), so a modal Show returns -2.
					 	lastid = id;
						
					    if(ctx!=null && ctx.isFinishing()==false && m_alertDialog!=null  && m_alertDialog.isShowing())
					    	m_alertDialog.dismiss();

					    m_alertDialog=null;
						_ProcModul=null;
						_ProcEventName="";
					}
				});
			}
			
            m_alertDialog = builder.create();
            
            // This listener is set after create() and takes over item clicks on the list, so
            // navigation is handled in onItemClick.
            m_list = m_alertDialog.getListView();
            m_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            m_list.setOnItemClickListener(this);
            
           	m_list.setBackgroundColor(_DirTextBackgroundColor);
            
    		m_alertDialog.show();	
    		// button1 is the positive button. Outside browser mode it starts disabled, and
    		// directory clicks keep it disabled.
    		Button bt1 = (Button) m_alertDialog.findViewById(android.R.id.button1);
    		if(bt1!=null && _BrowserMode==false)
    			bt1.setEnabled(false);
    		
    		// A 0 value picks a default, so both sizes are nonzero afterwards and setLayout always
    		// runs.
    		if(Width==0)
    			Width=FLAG_WIDTH_FROM_TITLE;
    		if(Height==0)
    			Height=FLAG_WRAP_CONTENT;
    		
    		if(Width!=0 && Height!=0)
   	        	m_alertDialog.getWindow().setLayout(Width,Height);
    		
	        m_alertDialog.setOwnerActivity(ctx); 
	        
	        ScreenOn=true;
	        // Keeps the screen on while the dialog is open; closing it clears the flag.
	        ctx.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	        m_alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	        	public void onDismiss(DialogInterface dialog) { ctx.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); }
	        });
	    	
	        // Without an event sub the dialog is run modally until it closes
	        if(_ProcModul==null || _ProcEventName==null || _ProcEventName.length()==0 || bpa.subExists(_ProcEventName)==false)
	        {
				// Reset so that only a button or item handler, or the rotation check, can end the
				// loop.
				lastid=0;
			
				int oldOrientation = BA.applicationContext.getResources().getConfiguration().orientation;
	        	Activity context = bpa.activity;
	        	// The handlers that set lastid run on this same thread, so DoEvents must pump
	        	// messages on each pass or the loop would never end.
	        	while(lastid==0 && m_alertDialog!=null)
					{
        			try
        			{
        				// A rotation ends the dialog with ResponseDismiss, since the dialog would
        				// not survive the Activity being recreated.
        				if(BA.applicationContext.getResources().getConfiguration().orientation!=oldOrientation)
        				{
        					lastid=ResponseDismiss;
        					m_alertDialog.dismiss();
        					m_alertDialog=null;
        					break;
        				}
        			}
        			catch(Exception ex)	{}
					
					DoEvents();
					try 
					{
						Thread.sleep(0);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}				
				
					// Leaving the foreground stops the wait; the dialog is then closed below and
					// Show returns 0.
					if(isActivityInFront(context)==false)
	        		{
	        			break;
	        		}
				}			
				if(m_alertDialog!=null && m_alertDialog.isShowing())
				{
					m_alertDialog.dismiss();
					lastid=0;
				}
			    m_alertDialog=null;
				_ProcModul=null;
				_ProcEventName="";
			}
		}
		return lastid;
	}
	
	@BA.Hide
	public void onItemLongClick(AdapterView<?> parent, View view, int position, long id) {}

	@BA.Hide
	public void onItemClick(AdapterView<?> parent, View list, int pos, long id) 
	{
		// Ignores positions outside m_entries, such as header or footer rows.
		if(pos>=0 && pos<m_entries.size())
		{
			// ".." is a relative file, so it is matched by name and resolved against the current
			// directory instead of being opened.
			if(m_entries.get(pos).getName().equals(".."))
			{
				m_currentDir = m_currentDir.getParentFile();
			}
			else
			{
	            m_currentDir = m_entries.get(pos);
			}
            
            if(m_currentDir.isDirectory())
            {
                listDirs();
                
                _SelectedFile="";
                Button bt1 = (Button) m_alertDialog.findViewById(android.R.id.button1);
        		if(bt1!=null && _BrowserMode==false)
        			bt1.setEnabled(false);

        		_SelectedDir=m_currentDir.getAbsolutePath();
                if(m_alertDialog!=null)
	                m_alertDialog.setTitle(_SelectedDir);

                if(mDirAdapter!=null)
                {
	                mDirAdapter.setNotifyOnChange(true);	                	                
	                mDirAdapter.notifyDataSetChanged();
                }
            }
            else
            {
        		// Reaching here means the entry is a file, so it is selected and the dialog closes
        		// without pressing OK.
        		Button bt1 = (Button) m_alertDialog.findViewById(android.R.id.button1);
        		if(bt1!=null && _BrowserMode==false)
        			bt1.setEnabled(true);


        		_SelectedFile=(m_currentDir.getAbsolutePath());
            	if(_ProcModul!=null )
        		{    			
        			if(_ProcEventName.length()>0)
        			{
            			try
            			{

        					// Raised through the BA passed to Show, with the same code that is set
        					// in lastid below, so event and modal callers see -1 alike.
        					_Modul.raiseEvent(this, _ProcEventName,new Object[] { ResponsePositive });
        				
        					_ProcModul=null;
        					_ProcEventName="";
            			}
            			catch(Exception ex){}
        			}
        		}

      	    	lastid=ResponsePositive;
        		
                // Dismissing also triggers the dismiss listener set in Show, which clears the
                // keep-screen-on flag.
                m_alertDialog.dismiss();  
                m_alertDialog=null;
            }
		}
	}

	/**
	 * Kept only to satisfy the interface passed to setAdapter; item clicks go through onItemClick.
	 */
	@BA.Hide
	public void onClick(DialogInterface dialog, int which) 
	{
	}
    
	/**
	 * Lets a failing message pump be logged and skipped, so the modal loop in Show keeps running.
	 */
	private void DoEvents()
	{
	    try
	    {
	      Common.DoEvents();
	    }
	    catch (Exception e)
	    {
				BA.Log("DoEvents Error");
	    }
	}


	public int getDirTextColor() {
		return _DirTextColor;
	}


	public void setDirTextColor(int _DirTextColor) {
		this._DirTextColor = _DirTextColor;
	}


	public int getFileTextColor() {
		return _FileTextColor;
	}


	public void setFileTextColor(int _FileTextColor) {
		this._FileTextColor = _FileTextColor;
	}


	public String getSelectedFile() {
		return _SelectedFile;
	}


	public void setSelectedFile(String SelectedFile) {
		RSDialogFile._SelectedFile = SelectedFile;
	}


	public String getSelectedDir() {
		return _SelectedDir;
	}


	public void setSelectedDir(String SelectedDir) {
		RSDialogFile._SelectedDir = SelectedDir;
	}


	public void setBrowserMode(boolean _BrowserMode) {
		this._BrowserMode = _BrowserMode;
	}

	/**
	 * Checks whether any process whose name contains the app package is foreground, not the given
	 * Activity. If the process query throws, it returns true, so the modal loop keeps waiting.
	 */
	public boolean isActivityInFront(final Activity Act)
	{
	    boolean isInFront = true;
	    try 
	    {
			final ActivityManager activityManager = (ActivityManager) BA.applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
			final List<ActivityManager.RunningAppProcessInfo> services = activityManager.getRunningAppProcesses();
			for (final	ActivityManager.RunningAppProcessInfo pp : services) {
			   if (pp.processName.contains(BA.packageName)) {
					if (pp.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					   return true;
					}
			   }
			}
			return false;
	    } catch (Exception e) {
	    }
	    return isInFront;
	}
	
	/**
	 * Applied to every row in getView, and by default aligns names left and centers them
	 * vertically.
	 */
	private int _ListBoxGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
	public int getListBoxGravity() {
		return _ListBoxGravity;
	}

	public void setListBoxGravity(int _ListBoxGravity) {
		this._ListBoxGravity = _ListBoxGravity;
	}
	
}
