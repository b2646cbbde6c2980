/*
 * Shows a folder picker for a B4A activity and blocks the caller until it closes. Show lists the
 * subdirectories of a start folder in an AlertDialog and lets the user step into folders or up
 * through "..". It then pumps events until a button closes the dialog, the orientation changes or
 * the app leaves the foreground. The list lives in m_entries, which listDirs rebuilds in place and
 * DirAdapter renders, so every navigation calls listDirs and then notifyDataSetChanged. Show
 * returns a button code and getResult gives the chosen path. An optional neutral button creates a
 * folder, directly or through a root shell, and relists.
 */
package com.dorravia.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.constants.Colors;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@BA.ShortName("RSDialogDirectory")
@BA.ActivityObject
public class RSDialogDirectory implements AdapterView.OnItemClickListener, DialogInterface.OnClickListener {

	/**
	 * Every path that closes the dialog sets this to null, and the wait loop in Show uses that as
	 * its exit signal.
	 */
	AlertDialog _alertDialog;
	Context m_context;
	File m_currentDir;
	ListView m_list;
	private int _DirTextColor = Colors.White; // = 0xFFFFFFFF;
	private int _DirTextBackgroundColor = Colors.RGB(32, 32, 32);
	private float _TextSize = 18;
	private BA mbpa;

	/**
	 * Backs DirAdapter by reference, so it must be changed in place and never replaced.
	 */
	List<File> m_entries = new ArrayList<File>();
	private String _Result = "";
	private boolean _ScreenOn = true;
	/**
	 * The value Show returns: a Response constant, the neutral button id, or 0 when the dialog was
	 * still showing after the loop.
	 */
	private int lastid = 0;
	private boolean _NoReadonly = false;
	private boolean _CreateFolder = false;
	private String _CreateFolderTitle = "Create Folder";
	private String _CreateFolderMessage = "Folder name:";
	private String _NewFolderCaption = "New";
	private boolean _UseRootForCreate = false;
	private String _CreateFolderErrorMessageTxt = "";
	/**
	 * -1, -2 and -3 equal DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE and BUTTON_NEUTRAL.
	 */
	public final int ResponsePositive = -1;
	public final int ResponseCancel = -2;
	public final int ResponseNegative = -3;
	public final int ResponseDismiss = -4;

	public float getTextSize() {
		return _TextSize;
	}

	public void setTextSize(float _TextSize) {
		this._TextSize = _TextSize;
	}

	public int getDirTextBackgroundColor() {
		return _DirTextBackgroundColor;
	}

	public void setDirTextBackgroundColor(int _DirTextBackgroundColor) {
		this._DirTextBackgroundColor = _DirTextBackgroundColor;
	}

	public static final int FLAG_WIDTH_FROM_TITLE = -3;
	public static final int FLAG_WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;

	private int _ListBoxGravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
	private DirAdapter mDirAdapter = null;

	public boolean getUseRootForCreate() {
		return _UseRootForCreate;
	}

	public void setUseRootForCreate(boolean _UseRootForCreate) {
		this._UseRootForCreate = _UseRootForCreate;
	}

	public String getNewFolderCaption() {
		return _NewFolderCaption;
	}

	public void setNewFolderCaption(String _NewFolderCaption) {
		this._NewFolderCaption = _NewFolderCaption;
	}

	public String getCreateFolderErrorMessageTxt() {
		return _CreateFolderErrorMessageTxt;
	}

	public void setCreateFolderErrorMessageTxt(
			String _CreateFolderErrorMessageTxt) {
		this._CreateFolderErrorMessageTxt = _CreateFolderErrorMessageTxt;
	}

	/**
	 * Rebuilds m_entries: a ".." entry when a parent exists, then subdirectories only, filtered to
	 * writable ones when _NoReadonly is set, all sorted case-insensitively. ".." is sorted too, so
	 * a folder named "!x" sorts before it because '!' is below '.'.
	 */
	private void listDirs() {
		m_entries.clear();

		// listFiles returns null for an unreadable directory; then at most ".." is listed.
		File[] files = m_currentDir.listFiles();
		if (m_currentDir.getParent() != null)
			m_entries.add(new File(".."));
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					if (!_NoReadonly) {
						m_entries.add(file);
					} else {
						RSDos.RSStatInfo Stat = new RSDos.RSStatInfo();
						// only writable directories are listed
						if ((RSDos.Stat(Stat, file.getAbsolutePath()) == 0) && Stat.Mode.contains("w"))
							m_entries.add(file);
					}

				}
			}
		}
		Collections.sort(m_entries, new Comparator<File>() {
			@Override
			public int compare(File f1, File f2) {
				return f1.getName().toLowerCase()
						.compareTo(f2.getName().toLowerCase());
			}
		});
	}

	public static final int Android_SDK_Version()
	{   
		return android.os.Build.VERSION.SDK_INT;
	}

	public static final int FLAG_FILL_PARENT() {
		return ViewGroup.LayoutParams.MATCH_PARENT;
	}
	
 /**
  * An empty PositiveText or CancelText falls back to the system OK or Cancel text. A null
  * NegativeText omits the neutral button, and an empty one uses the system "No". A Width or Height
  * of 0 is replaced before the window is sized.
  */
 public int Show(final BA bpa,String startDir, String Title, String PositiveText, String CancelText, Object NegativeText, int Width, int Height) {
		mbpa = bpa;
		final Activity ctx = bpa.activity;
		m_context = ctx;
		// A null startDir means the external storage root.
		if (startDir != null)
			m_currentDir = new File(startDir);
		else
			m_currentDir = Environment.getExternalStorageDirectory();

		listDirs();
		 // The adapter wraps m_entries directly, so later listDirs changes appear after
		 // notifyDataSetChanged.
		 DirAdapter adapter = new DirAdapter(
				android.R.layout.simple_list_item_1);

		mDirAdapter = adapter;
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(Title);
		
		// Item clicks are handled by onItemClick, which is installed on the list view after
		// create; the onClick passed here does nothing.
		builder.setAdapter(adapter, this);
		builder.setIcon(android.R.drawable.ic_menu_search);
		builder.setPositiveButton(PositiveText.length() < 1 ?  BA.applicationContext.getResources().getString(android.R.string.ok): PositiveText , new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				lastid = ResponsePositive;
				// _Result is set only on the positive button, so other buttons leave the previous
				// value.
				_Result = m_currentDir.getAbsolutePath();
			 	 // Setting _alertDialog to null is what ends the wait loop in Show.
			 	 if (ctx != null  &&  ! ctx.isFinishing() && _alertDialog != null && _alertDialog.isShowing() ) _alertDialog.dismiss();
				 _alertDialog = null;
			}
		});

		builder.setNegativeButton(CancelText.length() < 1 ?  BA.applicationContext.getResources().getString(android.R.string.cancel): CancelText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				lastid = ResponseNegative;
				
				if (ctx != null  &&  ! ctx.isFinishing() && _alertDialog != null && _alertDialog.isShowing() ) _alertDialog.dismiss();
				 _alertDialog = null;
				
			}
		});
		 
		if (NegativeText != null) {
			String Negative_Text = NegativeText.toString(); 
					
			if (Negative_Text.length() < 1) Negative_Text = BA.applicationContext.getResources().getString( android.R.string.no);
			builder.setNeutralButton(Negative_Text , new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					
					// With folder creation on, this button prompts for a name through
					// RSDialog.TextInput and creates the folder. It then shows the picker again
					// and relists, so the user stays in the picker.
					if (_CreateFolder) {

						RSDialog idlg = new RSDialog();
						
						int r = idlg.TextInput(mbpa, _CreateFolderMessage,_CreateFolderTitle, "", "", null, null, _NewFolderCaption);
						
						String Path ;
						if (r == ResponsePositive) {
							// Joins with exactly one slash: "/sdcard" and "Music" give
							// "/sdcard/Music", while "/" and "Music" give "/Music".
							if (!m_currentDir.toString().endsWith("/"))
								Path = m_currentDir.toString() + "/" + idlg.INPUT;

							else
								Path = m_currentDir.toString() + idlg.INPUT;
							BA.Log("Create Folder " + Path);
							RSDos.ProcessTimeout = 0;
							if (!_UseRootForCreate)
								RSDos.CreateAllDirs(Path);
							else {
								// quote the path for the root shell
								String quotedPath = "'" + Path.replace("'", "'\\''") + "'";
								RSDos.RunAsRoot2("mkdir " + quotedPath + "\n" + RSDos.BBoxPath+ " chmod 777 " + quotedPath ,null);
							}
							
							// The result is checked by existence; with a blank error text a
							// failure shows nothing.
							if (!new File(Path).exists() && _CreateFolderErrorMessageTxt.trim().length() > 0)
							{
								Toast.makeText(BA.applicationContext, _CreateFolderErrorMessageTxt,Toast.LENGTH_LONG).show();
								 
							}
						}
						
						_alertDialog.show();
						
					//-----------re-list directories----------------------------
					    listDirs();
						if (mDirAdapter != null)
						{mDirAdapter.setNotifyOnChange(true);
					     mDirAdapter.notifyDataSetChanged();}
						
						
					} else {
					// For this button the id is BUTTON_NEUTRAL, -3, the same value as
					// ResponseNegative.
					lastid = id;
					dialog.dismiss();
					_alertDialog = null;
					}

				}
			});
		}

		_alertDialog = builder.create();
		m_list = _alertDialog.getListView();
		m_list.setBackgroundColor(_DirTextBackgroundColor);
		m_list.setOnItemClickListener(this);
	 
		_alertDialog.setCancelable(false);
		
		_alertDialog.setOwnerActivity(ctx);
		
		_alertDialog.show();
		
		if (Width == 0) Width = FLAG_WIDTH_FROM_TITLE; 
		if (Height == 0) Height = FLAG_WRAP_CONTENT;
		if (Width != 0 & Height != 0)_alertDialog.getWindow().setLayout(Width, Height);
		_ScreenOn = true;
		if (_ScreenOn)
			ctx.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// wait until the dialog is closed; an orientation change cancels it
		int oldOrientation = BA.applicationContext.getResources().getConfiguration().orientation;
		// DoEvents lets the button callbacks run on this same thread and clear _alertDialog. The
		// loop also stops when isActivityInFront reports the app is no longer foreground.
		while (_alertDialog != null ) {
			try
			{  if ( BA.applicationContext.getResources().getConfiguration().orientation  != oldOrientation)
			  {
	              lastid = ResponseCancel;
	              _alertDialog.dismiss();
	              _alertDialog = null;
	              break;
			  }
			}catch(Exception e){
			}
			
			DoEvents();
			RSDos.Sleep(0l);
			if (! isActivityInFront(ctx)  ||  _alertDialog == null)  break;  
		}
		// Reached with the dialog still open only when the loop left early; it is closed here and
		// 0 is returned.
		if ( _alertDialog != null && _alertDialog.isShowing())
		{   _alertDialog.dismiss();
			 _alertDialog = null;
			 lastid = 0;
		}
		
						
		_ScreenOn = true;
		if (_ScreenOn)
			ctx.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		return lastid;

	}
 
 
  @BA.Hide
	@Override public void onItemClick(AdapterView<?> arg0, View list, int pos,    long id) {
	 
		if (pos >= 0 && pos < m_entries.size()) {
			// ".." is only listed when getParent is non-null, so getParentFile does not yield null
			// here.
			if (m_entries.get(pos).getName().equals("..")) {
				m_currentDir = m_currentDir.getParentFile();
			} else {
				m_currentDir = m_entries.get(pos);
			}
			listDirs();
			if (mDirAdapter != null)
			{mDirAdapter.setNotifyOnChange(true);
		   mDirAdapter.notifyDataSetChanged();}
		}
		  
	}
	 
  @BA.Hide
	@Override public void onClick(DialogInterface dialog, int which) {
		  
	}
	 
	private void DoEvents() {
		
		try {
			Common.DoEvents();
		} catch (Exception e) {
			BA.Log("DoEvents Error");
		}

	}
 
	public String getCreateFolderTitle() {
		return _CreateFolderTitle;
	}

	public void setCreateFolderTitle(String _CreateFolderTitle) {
		this._CreateFolderTitle = _CreateFolderTitle;
	}

	public String getCreateFolderMessage() {
		return _CreateFolderMessage;
	}

	public void setCreateFolderMessage(String _CreateFolderMessage) {
		this._CreateFolderMessage = _CreateFolderMessage;
	}

	public void setDirTextColor(int DirTextColor) {

		_DirTextColor = DirTextColor;
	}

	public void setCreateFolder(boolean CreateFolder) {

		_CreateFolder = CreateFolder;
	}

	public void setNoReadonly(boolean NoReadonly) {
		_NoReadonly = NoReadonly;
	}

	public void setScreenOn(boolean ScreenOn) {
		_ScreenOn = ScreenOn;
	}

	public String getResult() {
		return _Result;
	}
	
	public boolean isActivityInFront(Activity Act) {
		boolean inFront = true;
		try {
			ActivityManager activityManager = (ActivityManager) BA.applicationContext
					.getSystemService(Context.ACTIVITY_SERVICE);

			List<ActivityManager.RunningAppProcessInfo> services = activityManager
					.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo pp : services) {
				if (pp.processName.contains(BA.packageName)
						&& pp.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
					return true;
			}
			inFront = false;
		} catch (Exception expn) {
		}
		return inFront;
	}

	public int getListBoxGravity() {
		return _ListBoxGravity;
	}

	public void setListBoxGravity(int listBoxGravity) {
		_ListBoxGravity = listBoxGravity;
	}

	@BA.Hide
	public class DirAdapter extends ArrayAdapter<File> {
		 
		/**
		 * Uses m_context and m_entries, so Show must set m_context before creating the adapter.
		 */
		public DirAdapter(int resid) {
			super(m_context, resid, m_entries);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textview = null;

			try
			{    
				// Relies on the simple_list_item_1 layout's root being a TextView; a failed cast
				// returns null.
				textview = (TextView) super.getView(position, convertView, parent);
				if (textview == null) return null;
			}catch (Exception FU) {return textview; }
			try {
				if (m_entries.get(position) == null)
					textview.setText("..");
				else
					textview.setText(m_entries.get(position).getName());
			} catch (Exception ex) {
			}
			// A size of 0 keeps the layout's default size; other values are in dip.
			if (_TextSize != 0)
				textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, _TextSize);
				
			 
			textview.setTextColor(_DirTextColor);
			textview.setBackgroundColor(_DirTextBackgroundColor);
			textview.setGravity(_ListBoxGravity);
			textview.setSingleLine(true);
			textview.setBackgroundResource(android.R.drawable.list_selector_background);
			 
			return textview;
		}
	}
	

}
