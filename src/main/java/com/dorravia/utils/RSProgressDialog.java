/*
 * Wraps an Android ProgressDialog that is built and shown on the BA's current activity. Show
 * applies the style fields (Cancelable, Scrollable, CenterText, text size, max lines, typeface,
 * icon). After that, the setters for text, progress, title and buttons act on the live dialog.
 * Button clicks raise the event stored by SetEventName through raiseEventFromDifferentThread and
 * record the button id in _lastid. WaitForClose then keeps pumping DoEvents until a click, a
 * dismissal or an orientation change, and drops the dialog. SetEventName must come before Show,
 * and the setters have no effect until Show has created the dialog.
 */
package com.dorravia.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;

import java.util.ArrayList;
import java.util.List;

@BA.ShortName("RSProgressDialog")
@BA.ActivityObject
public class RSProgressDialog {
    /**
     * Consumed by Show: it is applied once and then reset to null, so it must be set again before
     * each Show that needs an icon.
     */
    public Bitmap Icon;

    /**
     * Exceptions from Common.DoEvents are logged and swallowed, so callers never see a failure
     * from pumping the message queue.
     */
    private static void DoEvents()
    {
    	try {
		Common.DoEvents();
    	} catch (Exception e)
    	{
    		BA.Log("DoEvents Error");
    	}
    }

    
    public boolean Cancelable = false;
    public boolean CanceledOnTouchOutside = false;
    public boolean Scrollable = true;
    private boolean _KeepScreenOn = true;
    private Display _display = new Display();
    private boolean CenterText = false;
	private int MaxTextLength = 1600;
    /**
     * Holds the which value of the last clicked button: -2 for the cancel button and -1 for the
     * positive one. WaitForClose resets it to 0 and loops while it stays 0. It uses -4 to mark an
     * orientation change.
     */
    private int _lastid = 0;
    
    /**
     * Applies only to the next Show, which resets it to 0 after using it.
     */
    private int _maxLines = 0;
    /**
     * Enabled states of bpa.vg's children, saved by setviews(false) at the child's index and
     * restored from the same index by setviews(true).
     */
    private List<Boolean> modlist = new ArrayList<Boolean>();
    
    private Typeface tface = Typeface.DEFAULT ;
    
    private float _MsgTextSize    = 0;
     	 	
    public int getMaxLines()  {
		return _maxLines;
	}
	public void setMaxLines(int _maxLines) { 
		this._maxLines = _maxLines;
	}


	public Typeface getTypeFace()
	{
		return tface;
	}
	public void setTypeFace(Typeface tface)
	{
		this.tface = tface;
	}
      private ProgressDialog _dialog = null;
    private String _ProcEventName;
    private Object _ProcModul;

    /**
     * Clearing the reference makes every later setter a no-op until the next Show.
     */
    public void Finish() {
    	if(_dialog != null && _dialog.isShowing())
    		_dialog.dismiss();
    	_dialog = null;
    }
    
    public boolean getCenterText() {
		return CenterText;
	}

	public boolean getKeepScreenOn() {
		return _KeepScreenOn;
	}

    public int getMaxTextLength() {
		return MaxTextLength;
	}

	public String getText() {
    	return _lastText;
    }
 	/**
 	 * Returns false when no dialog has been created yet or after Finish.
 	 */
 	public boolean getVisible() {
		return _dialog != null?_dialog.isShowing():false;
    }
    
    
    /**
     * Uses hide rather than dismiss, so the same dialog object can be shown again. With no dialog,
     * this does nothing.
     */
    public void setVisible(boolean _Visible) {
    	if(_dialog != null)
    	{
    		if(_dialog.isShowing())
    		{
    			if(_Visible == false)
    				_dialog.hide();
    		} else
			{
    			if(_Visible)
    				_dialog.show();
			}
    	}
    }
 	
	/**
	 * Setting the bar to GONE frees its layout space. DoEvents lets the change be drawn before the
	 * caller continues.
	 */
	public void RemoveProgressBar()
    {
    	if(_dialog != null )
    	{
    		ProgressBar vw =(ProgressBar) _dialog.findViewById(android.R.id.progress); 
    		if(vw != null)
    		{
    			vw.setVisibility(View.INVISIBLE);
    			vw.setVisibility(View.GONE);
    		}
    		DoEvents();
    	}
    }

	public void setCenterText(boolean centerText) {
		CenterText = centerText;
	}
    
    /**
     * Stores the module and event only when the sub exists and Modul is non-null. Otherwise both
     * are cleared, so button clicks raise nothing. An error is also logged if the name lacks an
     * underscore.
     */
    public void SetEventName( BA bpa,Object Modul , String EventName ) {
    		if((bpa.subExists(EventName))  && (Modul != null ))
    	    {
    			 _ProcModul =      Modul;
    			_ProcEventName =  EventName ;
    	    } else
    	    {
    	    	if(EventName.length() > 0 && !EventName.contains("_"))
    	    	{
    	    		BA.LogError("RSProgressDialog: ===================================");
    	    		BA.LogError("EVENTNAME -" + EventName + "-   WIRD UNNERREICHBAR!!");
    	    		BA.LogError("EVENTNAME MUSS _ enthalten !!!");
    	    		BA.LogError("================================================");
    	    	}
    	    	BA.Log("You must have declared the sub " + EventName + " on -> " + bpa.getClassNameWithoutPackage() + " !");
    	        _ProcModul = null;
    	        _ProcEventName = "";
    	    }
    }


	
    
	public void setKeepScreenOn(boolean _KeepScreenOn) {
		this._KeepScreenOn = _KeepScreenOn;
	}

	public void setMaxTextLength(int maxTextLength) {
		MaxTextLength = maxTextLength;
	}
    /**
     * Without a dialog the value is dropped, and getProgress and getMax return 0 in that case.
     */
    public void setProgress( int  Value) {
    	if(_dialog != null)
        _dialog.setProgress(Value);
    }
 	public int getProgress() {
		int ret = 0;
		if(_dialog != null)
			ret = _dialog.getProgress();
			return ret;
    }
 private String _lastText;

    /**
     * Text is applied only while the dialog is showing. Otherwise it is dropped and getText keeps
     * returning the earlier text.
     */
    public void setText(String Text) {
    	if(_dialog != null)
    	{
    		if(_dialog.isShowing())
    		{
		    			// Keep only the tail of overly long texts
		    			int textLength = Text.length();
		    			// With MaxTextLength 1600 and a 2000-character text, substring(400, 2000)
		    			// keeps the last 1600 characters.
		    			if(textLength> MaxTextLength)
		    			{
		    				// If MaxTextLength is negative, for example -1 with a 10-character
		    				// text, substring(11, 10) throws and the shown text becomes empty.
		    				try {
		    					Text = Text.substring(textLength - MaxTextLength,textLength);
		    				} catch(Exception ex)
		    				{
		    					Text = "";
		    				}
		    			}
		    	try {
		        _lastText = Text;
		        _dialog.setMessage(Text);

		        // Also writes the message TextView that Show found, so the styling applied there
		        // stays with the new text.
		        if(tv != null)
		        	tv.setText(Text);
		    
		    	} catch(Exception ex)
		    	{
		    		ex.printStackTrace();
		    	}
    		}
    	}
    }

	public void setMax(int Max) {
    	if(_dialog != null)
        _dialog.setMax(Max);
    }

	public int getMax() {
		int ret = 0;
    	if(_dialog != null)
        ret =  _dialog.getMax() ;
        return ret;
    }

	public void setTitleText(String Text) {
    	if(_dialog != null)
        _dialog.setTitle(Text);
        
    	DoEvents();
	}


	
 	
	/**
	 * With mode false it records each child's enabled state and disables the child; with mode true
	 * it restores the recorded states. Any exception, such as an index missing from modlist, ends
	 * the pass silently.
	 */
	private void setviews(BA bpa,boolean mode)
	{
		if(mode == false)
		{
			modlist.clear();
		}
		
		try {
			if(bpa.vg != null)
			for(int c =0;c< bpa.vg.getChildCount();c++) {
				
				View vw =  bpa.vg.getChildAt(c) ;
				if(vw != null)
				{
					if(!mode)
					{
						modlist.add(c,  vw.isEnabled());
						vw.setEnabled(mode);
					} else
					 vw.setEnabled(modlist.get(c).booleanValue());
				}
			}
		} catch(Exception ex)
		{
			
		}
		
		
	}
	
	/**
	 * Message view of the current dialog, set by Show, or null if the dialog layout has none.
	 */
	TextView tv;
	/**
	 * When true, Show switches to the horizontal bar, which displays the values given through
	 * setMax and setProgress; otherwise the default spinner is used.
	 */
	public boolean STYLE_PROGRESS = false;

	public void Show(final BA bpa,	String Title, String Text, final String Cancel) {

    	final Activity CurrentActivity = bpa.activity;
        _lastText = Text;

    	// A dialog that is still showing is dismissed before it is replaced, so only one is on
    	// screen.
    	if(getVisible())
    		_dialog.dismiss();

        if (CurrentActivity != null) {
           _dialog = new ProgressDialog(CurrentActivity);


                // The literal string "null" counts as no button, the same as null or empty.
                if (Cancel != null && Cancel.length() > 0  && !Cancel.contentEquals("null")) {

                    // Passes which to the event handler and stores it in _lastid, which ends a
                    // running WaitForClose loop. Clearing _ProcModul means later clicks raise
                    // nothing until SetEventName is called again.
                    _dialog.setButton(DialogInterface.BUTTON_NEGATIVE,   Cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            BA.Log("Click");
                            
                            if ((_ProcModul != null) && (_ProcEventName.length() > 0)	) {
                                    try {
	                                    bpa.raiseEventFromDifferentThread(RSProgressDialog.this,null,0,_ProcEventName,false,new Object[]{which});
									} catch (Exception e) {
									}
                            }
                            _lastid = which;
                            dialog.cancel();
                            _ProcModul = null;
                        }
                    });
                    // Registered with a null label. WaitForClose later makes button1 visible with
                    // CloseText, and its click reports which = -1.
                    _dialog.setButton(DialogInterface.BUTTON_POSITIVE,null, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            if ((_ProcModul != null) && (_ProcEventName.length() > 0)	) {
                                    try {
	                                    bpa.raiseEventFromDifferentThread(RSProgressDialog.this,null,0,_ProcEventName,false,new Object[]{which});
									} catch (Exception e) {
									}
                            }
                            _lastid = which;
                            dialog.dismiss();
                            _ProcModul = null;
                        }
                    });
                    
                }
                if(Icon != null)
                {
                	BitmapDrawable BIcon =  new BitmapDrawable(BA.applicationContext.getResources(),Icon) ;
                	_dialog.setIcon(BIcon);
                	Icon = null;
                }
                if(Title != null && !Title.contentEquals("null"))
                	_dialog.setTitle(Title);

                if(Text != null)
                	_dialog.setMessage(Text);

                _dialog.setCancelable(Cancelable);
                _dialog.setCanceledOnTouchOutside(CanceledOnTouchOutside);
                
                if(STYLE_PROGRESS)
                	_dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                
          		// The dialog must be shown first, because its message view exists only once the
          		// content has been created.
          		_dialog.show();
          		  		
          		_dialog.getWindow().makeActive() ;

          		tv = (TextView)_dialog.findViewById(android.R.id.message);
          		if(tv != null)
          		{

          			// LinkMovementMethod lets the message scroll and makes links in it clickable.
          			if(Scrollable)
               		{
               				tv.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
            				tv.setMovementMethod(LinkMovementMethod.getInstance());
          			}
          			
          			if(CenterText)
          			{
              			tv.setGravity(Gravity.CENTER);
 

          			}
          			
          			if(_MsgTextSize > 0)
          			{
          				// The size is read in dip, so 16 gives the same physical size on any
          				// screen density.
          				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,_MsgTextSize);
          			}
          				
          			if(_maxLines > 0)
          			{
          				// Setting both min and max lines fixes the message height to exactly that
          				// many lines.
          				tv.setMaxLines(_maxLines); 
              			tv.setMinLines(_maxLines);

          				_maxLines = 0;
          			}
          				
          			tv.setTypeface(tface);
          			
          		}
	              
           if(_KeepScreenOn)
        	{
            	// Keeps the screen on while this dialog's window is visible.
            	_display.SetWindowFlags(_dialog.getWindow(),Display.getWINFLAG_KEEPSCREENON());

        	}
            // Several passes let the new dialog lay out and draw before Show returns to the
            // caller.
            DoEvents();
            DoEvents();
            DoEvents();
        }

    }

    public float getMsgTextSize() {
		return _MsgTextSize;
	}
	public void setMsgTextSize(float msgTextSize) {
		_MsgTextSize = msgTextSize;
	}
    /**
     * Renames button1 if it is visible, which is the case after WaitForClose; otherwise it renames
     * the cancel button (button2) unless that button is GONE.
     */
    public void setButtonText(String Text) {
    	
    	if(_dialog != null && _dialog.isShowing())
    	{
	      Button bt= (Button) _dialog.findViewById(android.R.id.button1); 

	      if(bt.getVisibility() == View.VISIBLE)
	      {
	    	  bt.setText(Text);
	    	  DoEvents();
	      } else
	      {
	    	  bt= (Button) _dialog.findViewById(android.R.id.button2); 
	    	  if(bt.getVisibility() != View.GONE)
		      {
		    	  bt.setText(Text);
		    	  DoEvents();
		      }
	      }
    	}
    	
    }
    
    
    /**
     * Blocks the caller while pumping events, so the UI stays responsive until the dialog is
     * closed. Always returns true.
     */
    public boolean WaitForClose(BA bpa, String CloseText){
    	
    	// A missing event name is only logged; the wait still runs.
    	if((_ProcModul == null) || (_ProcEventName.length() < 1)) {
		      String s = "You have vergessen to set the Eventname vor dem DialogShow!!";
		      BA.LogError(s);
		      DoEvents();
    	}
    	if (_dialog != null && _dialog.isShowing()) {
            RemoveProgressBar();
            
			try {
				if(CloseText.length() > 0)
				{
					// Replaces the cancel button with button1 labelled CloseText. Any exception is
					// ignored, leaving the buttons as they were.
					Button bt = (Button) _dialog.findViewById(android.R.id.button2);
					bt.setVisibility(View.GONE);
					bt = (Button) _dialog.findViewById(android.R.id.button1);
					bt.setVisibility(View.VISIBLE);
					bt.setText(CloseText);
					bt.setLongClickable(false);
				}
			} catch (Exception ex) { ;}

             // This branch only runs while the dialog is showing, so this sets the property to
             // true, which later Show calls will also see.
             _KeepScreenOn = (_dialog.isShowing()) ? true : false;
        		
        	if(_KeepScreenOn)
        		try {
        			// Clears the keep-screen-on flag that Show set, so the screen may turn off
        			// during the wait.
        			_dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    			} catch (Exception e) {}
        		
        		
            // Reset so that only a click made during the wait ends the loop.
            _lastid = 0;
            
            // Pump events until a button is clicked, the dialog closes or the orientation changes
            if (_dialog != null && _dialog.isShowing()) {
            	// The orientation is captured before the loop. Any change sets _lastid to -4 and
            	// dismisses the dialog.
            	int oldOrientation = BA.applicationContext.getResources().getConfiguration().orientation; 
	            while ((_lastid == 0) && (_dialog.isShowing() == true)  && !Thread.interrupted())
	            {
	       		 try {
	       			 if(BA.applicationContext.getResources().getConfiguration().orientation != oldOrientation)
	       			 {
	       				 _lastid = -4;
	       				_dialog.dismiss();
	       				break;
	       			 }
				} catch (Exception e1) {}
	              DoEvents();
	              // Also ends the wait when the dialog was cancelled, dismissed or hidden from
	              // elsewhere.
	              if(!((_dialog != null) && (_dialog.isShowing() == true)))
	              {
	            	  break;
	              }
	            }
            }
       		// Dropped after the wait, so later setters do nothing until the next Show.
       		_dialog = null;
        }
        
      _ProcModul = null;
    	return true;
    }
    
   /**
    * When run, dismisses cdialog if it is set and showing; otherwise it does nothing.
    */
   class closer implements Runnable{
 	    ProgressDialog cdialog =null;
	    @Override
		  public void run() {
	    	   	
	    	if(cdialog != null)
			  {
				if(cdialog.isShowing()) {
							  cdialog.dismiss();
				}
			  }
		}

 }

}
