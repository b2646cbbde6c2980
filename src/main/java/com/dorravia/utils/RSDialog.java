package com.dorravia.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BA.Hide;

import java.util.ArrayList;
import java.util.List;

/**
 * B4A wrapper that shows AlertDialogs and, unless an event is registered, blocks the calling code
 * until the user answers. All dialog state lives in shared fields, so one instance runs one dialog
 * at a time; a second call while one is open replaces _dialog and _lastid.
 */
@BA.ShortName("RSDialog")
@BA.ActivityObject
public class RSDialog implements AdapterView.OnItemClickListener, DialogInterface.OnClickListener  {
	private AlertDialog _dialog; //AlertDialog Object
	/**
	 * 0 means "no answer yet" to every wait loop, so each path that ends a dialog must either set
	 * a non-zero id or clear _dialog.
	 */
	private int _lastid = 0; // Id of the clicked button or list item
	private Object _ProcModul; //Eventmodul;
	private String _ProcEventName; //Eventname
	Context m_context;
	ListView m_list; 
	/**
	 * ListBox uses FLAG_WIDTH_FROM_TITLE when Width is 0.
	 */
	public static final int
	FLAG_WIDTH_FROM_TITLE = -3,//Get the Width of the Title
	FLAG_WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;//Wraps the item down
	public int TitleColor = Color.WHITE;//Title Color
	public int MessageColor = Color.WHITE;//Message Color
	/**
	 * The response values equal the Android DialogInterface button ids (BUTTON_POSITIVE -1,
	 * BUTTON_NEGATIVE -2, BUTTON_NEUTRAL -3), so the id handed to a button listener can be
	 * returned unchanged.
	 */
	public final int ResponsePositive = -1;//If Positive button was clicked
	public final int ResponseCancel = -2;//if you pressed out there or the Back Key
	public final int ResponseNegative = -3;//if negative button was clicked 
	public final int ResponseDismiss = -4;//If the dialog was drawn on the orientation change 
	private float _MsgTextSize = 0;//Here the textsize can be adjusted for the Messagetext; 0 means it is not used!
	/**
	 * A gravity of 0 leaves the message view's own gravity untouched.
	 */
	private int _Gravity = Gravity.CENTER_VERTICAL | Gravity.FILL 
			| Gravity.FILL_HORIZONTAL | Gravity.CENTER_HORIZONTAL;//Position of Text
	private int _DialogWidth = 0;//Width
	private int _DialogHeight = 0;//Height
	private int _ListItemsTextSize  = 0;//Here the text size can be adjusted for the Listview; 0 means it is not used!
	public boolean VerticalScrollEnabled = false;//If more characters than Dialog Display ; Text Scrolling
	public boolean MessageTextIsSelectable = false; //Can the text of the message be marked ?
	private Typeface _tface = Typeface.DEFAULT;//Font Typeface
	private boolean NOBUTTONS; //In Listbox only selective if no Cancel and no OK button
	private BA bpx = null;// Stores the BA related to this Object ; 
	
	public final int UIT_FLAG_TEXT					= InputType.TYPE_CLASS_TEXT;
	public final int UIT_FLAG_TEXT_SUGGESTIONS		= InputType.TYPE_CLASS_TEXT;
	public final int UIT_FLAG_MULTILINE				= InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE;
	public final int UIT_FLAG_AUTOCOMPLETE			= InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE;//no PREDIC
	public final int UIT_FLAG_AUTOCORRECT			= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;//no PREDIC
	public final int UIT_FLAG_DATETIME     			= InputType.TYPE_CLASS_DATETIME;
	public final int UIT_FLAG_TIME	                = InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME;//SPinner
	public final int UIT_FLAG_DATE		            = InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE;//Spinner
	public final int UIT_FLAG_PHONE					= 4099;
	public final int UIT_FLAG_PASSWORD				= InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
	public final int UIT_FLAG_VISIBLEPASSWORD		= InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD; 
	public final int UIT_FLAG_SIGNED_NUMBER 		= InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED ;//-/+
	public final int UIT_FLAG_DECIMAL_NUMBER		= InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL ;// ,x000000
	public final int UIT_FLAG_NUMBERS				= InputType.TYPE_CLASS_NUMBER;
	public final int UIT_FLAG_MASK					= InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION;
	//Inputvalue
	public String INPUT = "";//If the Button TextInput was clicked then the text is saved here 
	//Listbox
	List<String> m_entries = new ArrayList<String>(); //List with elements

	//Listbox
	private int _ListBoxTextColor = Color.WHITE ;//Color of List Items Text
	private int _ListBoxTextBackgroundColor = Color.WHITE;//Background color
	private int _ListBoxGravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;//Textposition
	private boolean _ListTextBoxLineHeightSmall = false; // small Items
	private int _ListBoxType = 0;
	public int LISTBOX_TYPE_SINGLECHOICE = 1;
	public int LISTBOX_TYPE_NORMAL = 0;
	public int LISTBOX_TYPE_MULTI = 2;
	private int selected_id = 0;
	private int pre_selected_id = 0;
	
	/**
	 * Sets the ProcedureModul where the event is located and the event name 
	 * This sub must be set outside MsgBox / TextInput and executed
	 *## Example:<code>LatestWeekDay.SetEventName(Me,"LatestWeekDay_Aktion")</code>
	 * @param Modul  The module here in which the dialog is executed, modal
	 * @param EventName Name of Eventaktion	 
	 */
	public void SetEventName(final BA Modul,final Object ProcModul, String EventName) 
	{
		// is also checked that subthe EVENTNAME you have entered in the code is really present
		if(Modul.subExists(EventName) ==false)
		{
			// The name is checked against Modul, but the object stored as event target is
			// ProcModul. An unknown sub clears both fields, so the next dialog blocks without
			// raising events. Only a non-empty name without an underscore gets the extra error
			// banner.
			if((EventName.length()>0) && (EventName.contains("_") ==false))
			{
				BA.LogError("RSDialog:========================================");
				BA.LogError("EVENTNAME -"+EventName+"-   WIRD UNNERREICHBAR!!");
				BA.LogError("EVENTNAME MUSS _ enthalten !!!");
				BA.LogError("================================================");
			}
			BA.Log("You must have declared the sub " +EventName+" on -> "+Modul.getClassNameWithoutPackage()+" !");
			_ProcModul = null;
			_ProcEventName = "";
			
		}
		else{
			// Stored only after the sub was found. MessageBox and ListBox test these fields to
			// choose between raising the event and blocking.
			_ProcModul = ProcModul;
			_ProcEventName = EventName;
		}
		
	}
	
	
	
	/**
	 * Here you can get the text size of the list items
	 * @return
	 */
	public int getListItemsTextSize() {
		return _ListItemsTextSize;
	}
	
	
	
	/**
	 * Here you can define the size of ListItems in the listbox
	 * @param _ListItemsTextSize
	 */
	public void setListItemsTextSize(int _ListItemsTextSize) {
		this._ListItemsTextSize = _ListItemsTextSize;
	}
	/**
	 * Here you can just display a Message and an OK will do
	 * @param Modul  
	 * @param Message
	 * @param Title
	 * @return
	 */
	public int MsgBox(final BA Modul, String Message,String Title)
	{
		final Activity context = Modul.activity;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setPositiveButton(android.R.string.ok, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// The OK button sets _lastid to -1 and clears _dialog, and either of these ends
				// the wait loop.
				_lastid = id;
				if (dialog!=null)
				{
					dialog.dismiss();
				}
					
				_ProcModul = null;
				_ProcEventName = "";
				if (_dialog != null)
				{
					_dialog = null;
				}
			}

		});
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setMessage(Message);
		builder.setTitle(Title);
		builder.setCancelable(false);
		_dialog = builder.create();
		_lastid = 0;
		_dialog.show();
		int Width = _DialogWidth;
		int Height =  _DialogHeight;
		if (Width == 0){Width = ViewGroup.LayoutParams.WRAP_CONTENT;}
		if (Height == 0){Height = ViewGroup.LayoutParams.WRAP_CONTENT;}
		// After the substitution above neither value can be 0 (WRAP_CONTENT is -2), so setLayout
		// always runs. A size of 0 means wrap-content, not zero pixels.
		if ( (Width !=0) && (Height !=0)){_dialog.getWindow().setLayout(Width, Height);}
		TextView vw = (TextView) _dialog.findViewById(android.R.id.message);
		if((vw != null) && (VerticalScrollEnabled))
		{
			vw.setHorizontallyScrolling(true);
			vw.setHorizontalScrollBarEnabled(true);
			// The scroll and selectable flags are one-shot. They are reset after being applied, so
			// callers must set them again before each dialog.
			VerticalScrollEnabled = false;
		}
		if((vw != null) && (MessageTextIsSelectable) && (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB))
		{
			vw.setTextIsSelectable(true);
			MessageTextIsSelectable = false;
		}
		if ((_Gravity != 0) && (vw != null)){vw.setGravity(_Gravity);}
		// White is treated as "not set". A white MessageColor leaves the theme colour in place, so
		// white text cannot be forced this way.
		if ((MessageColor != Color.WHITE) && (vw != null)){vw.setTextColor(MessageColor);}
		if (vw != null){vw.setTypeface(_tface);}
		if ((_MsgTextSize > 0) && (vw != null)){vw.setTextSize(TypedValue.COMPLEX_UNIT_DIP,_MsgTextSize);}
		
		_dialog.setCanceledOnTouchOutside(false);
		_lastid = 0;
		int oldOrientation = BA.applicationContext.getResources().getConfiguration().orientation;
		// Modal wait on the calling thread. DoEvents keeps the UI responsive while this frame
		// blocks. The loop ends when a button sets _lastid, a handler clears _dialog, the
		// orientation changes or isActivityInFront reports false.
		for (;;) {
			if (_lastid != 0)
			{
				break;
			}
			if (_dialog == null)
			{
				break;
			}
			try{
				// Orientation is compared with the value captured before the loop. Any change
				// closes the dialog and yields ResponseDismiss (-4), which no button id can
				// produce.
				if (BA.applicationContext.getResources().getConfiguration().orientation != oldOrientation)
				{
					_lastid = ResponseDismiss; //rotation
					_dialog.dismiss();
					_dialog =  null;
					break;
				}
			} catch(Exception e){}
			DoEvents();
			try {
				Thread.sleep(0);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			//Check Activity is really in the Forground
			if (isActivityInFront(context) ==false){break;}	
		}
		// Reached when the loop ended without an answer, for example when the activity left the
		// foreground. The dialog is closed here and 0 is returned, so the caller can tell this
		// apart from any button.
		if ((_dialog != null)&&(_dialog.isShowing())  )
		{
			_dialog.dismiss();
			_lastid = 0;
		}
		
		_ProcModul = null;
		_ProcEventName = "";
		_dialog = null;
			return _lastid;
		
	}
	/**
	 * Here you can set the font
	 * ## Example :<code>rsDialog.setTypeFace(Typeface.createFromAsset(BA.applicationContext.getAssets(), "fonts/font.ttf"))</code>
	 * @param _tface  
	 */
	public void setTypeFace(Typeface _tface) {
		this._tface = _tface;
}
	/**
	 * MessageBox ##Example: <code>Dim rsResult As Int
  	 *rsResult = rsDialog.MessageBox(Me, _
    *        "Question: What is larger ..", _
    *        "A car or a bicycle?", _
    *        "A car", _
    *        Null, _
    *        "A bike", _
    *        Null)
  	*If rsResult = -1 Then
    *        MsgBox("It's a car.","Resulting :" &rsResult,"")
  	*Else if rsResult = -3 Then
    *        MsgBox("It's a bicycle.","Resulting :" &rsResult,"")
  	*End</code>
	 * @param Modul Modul that is set as Sender
	 * @param Message The message you want to convey
	 * @param Title The title of the Dialog
	 * @param Positive_Text  The string for the positive button ; can be null = button invisible
	 * @param Cancel_Text  The value for the cancel button ; can be null = button invisible
	 * @param Negative_Text The string for the negative button ; can be null = button invisible
	 * @param Icon Any icon you want to use
	 * @return returns yes, no, cancel
	 */
	public int MessageBox(final BA Modul, String Message,String Title,Object Positive_Text,Object Cancel_Text, Object Negative_Text , Bitmap Icon)
	{	
		// Plain casts: a non-String argument throws ClassCastException before the dialog is built,
		// while null passes and hides that button.
		String PositiveText = (String)Positive_Text;
		String NegativeText =(String) Negative_Text;
		String CancelText =(String) Cancel_Text;
		final Activity context = Modul.activity;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		//Determine if Nullbuttons 
		if (Positive_Text != null) //Positive
		{
			// An empty label falls back to the system "OK" text. The other buttons fall back the
			// same way to "No" and "Cancel".
			if (PositiveText.length() < 1){PositiveText = BA.applicationContext.getResources().getString(android.R.string.ok);}
			builder.setPositiveButton(PositiveText, new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					//EventName
					if ((_ProcModul != null)&&(_ProcEventName.length()>0))
					{
						try{
							// The event is raised before dismissal, with the button id as
							// argument. Exceptions from the event sub are swallowed, so the dialog
							// is still closed and the fields reset.
							Modul.raiseEvent(RSDialog.this, _ProcEventName,id);
						}catch (Exception e) {
						}
					}
					
					_ProcModul = null;
					_lastid = id;
					if ((context != null) && (context.isFinishing() == false))
					{
						if ((_dialog !=null) && (_dialog.isShowing()))
						{
							_dialog.dismiss();
						}
					}
					
					// Every dialog ends by clearing the event target, so SetEventName must be
					// called again before each dialog that should raise an event.
					_ProcModul = null;
					_ProcEventName = "";
					_dialog = null;
				}
			});
		}
		// The "negative" text goes on the neutral button, so it returns -3 (ResponseNegative). The
		// cancel text below goes on the dialog's negative button and returns -2 (ResponseCancel).
		if (Negative_Text != null) //Negative
		{
			if (NegativeText.length() < 1){NegativeText = BA.applicationContext.getResources().getString(android.R.string.no);}
			builder.setNeutralButton(NegativeText, new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					//EventName
					if ((_ProcModul != null)&&(_ProcEventName.length()>0))
					{
						try{
							Modul.raiseEvent(RSDialog.this, _ProcEventName,id);
						}catch (Exception e) {
						}
					}
					
					_ProcModul = null;
					_lastid = id;
					if ((context != null) && (context.isFinishing() == false))
					{
						if ((_dialog !=null) && (_dialog.isShowing()))
						{
							_dialog.dismiss();
						}
					}
					
					_ProcModul = null;
					_ProcEventName = "";
					_dialog = null;
				}
			});
		}
		if (Cancel_Text != null) //Cancel Key
		{
			if (CancelText.length() < 1) {CancelText = BA.applicationContext.getResources().getString(android.R.string.cancel); }
			builder.setNegativeButton(CancelText, new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					//EventName
					if ((_ProcModul != null)&&(_ProcEventName.length()>0))
					{
						try{
							Modul.raiseEvent(RSDialog.this, _ProcEventName,id);
						}catch (Exception e) {
						}
					}
					
					_ProcModul = null;
					_lastid = id;
					if ((context != null) && (context.isFinishing() ==false))
					{
						if ((_dialog !=null) && (_dialog.isShowing()))
						{
							_dialog.dismiss();
						}
					}
					_dialog = null;
					_ProcModul = null;
					_ProcEventName = "";
				}
			});
		}
		if (Icon != null)
		{
			Drawable BIcon = new BitmapDrawable(BA.applicationContext.getResources(), Icon);
			builder.setIcon(BIcon);
		}else { builder.setIcon(android.R.drawable.ic_dialog_info);}
		
		builder.setMessage(Message);
		builder.setTitle(Title);
		builder.setCancelable(false);
		_dialog = builder.create();
		_lastid = 0;
		_dialog.show();
		int Width = _DialogWidth;
		int Height =  _DialogHeight;
		if (Width == 0){Width = ViewGroup.LayoutParams.WRAP_CONTENT;}
		if (Height == 0){Height = ViewGroup.LayoutParams.WRAP_CONTENT;}
		if ( (Width !=0) && (Height !=0)){_dialog.getWindow().setLayout(Width,Height);}
		TextView vw = (TextView) _dialog.findViewById(android.R.id.message);
		if((vw != null) && (VerticalScrollEnabled))
		{
			vw.setHorizontallyScrolling(true);
			vw.setHorizontalScrollBarEnabled(true);
			VerticalScrollEnabled = false;
		}
		if((vw != null) && (MessageTextIsSelectable) && (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB))
		{
			vw.setTextIsSelectable(true);
			MessageTextIsSelectable = false;
		}
		if ((MessageColor != Color.WHITE) && (vw != null)){vw.setTextColor(MessageColor);}
		if ((_MsgTextSize > 0) && (vw != null)){vw.setTextSize(TypedValue.COMPLEX_UNIT_DIP,_MsgTextSize);}
		if (vw != null){vw.setTypeface(_tface);}
		if ((_Gravity != 0) && (vw != null)){vw.setGravity(_Gravity);}
		_dialog.setCanceledOnTouchOutside(false);
		// With a valid event sub this method does not wait. It returns 0 at once, and the pressed
		// button reaches the caller only through the raised event. Without one it blocks below
		// until a button is pressed, the screen rotates or the activity leaves the foreground.
		if ((_ProcModul == null)||(_ProcEventName == null)||(_ProcEventName.length() ==0) ||(Modul.subExists(_ProcEventName) ==false))
		{
			//Wait until pressed outside or immediately rotated
			_lastid = 0;
			int oldOrientation = BA.applicationContext.getResources().getConfiguration().orientation;
			for (;;) {
				if (_lastid != 0){break;}
				if (_dialog==null)
					{break;}
				try{
					if (BA.applicationContext.getResources().getConfiguration().orientation != oldOrientation)
					{
						_lastid = ResponseDismiss; //rotation
						_dialog.dismiss();
						_dialog =  null;
						break;
					}
				} catch(Exception e){}
				DoEvents();
				try {
					Thread.sleep(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				//Check Activity is really in the Forground
				if (isActivityInFront(context) ==false){break;}	
			}
			if ((_dialog != null)&&(_dialog.isShowing())  )
			{
				_dialog.dismiss();
				_dialog = null;
				_lastid = 0;
			}
			_dialog = null;
			_ProcModul = null;
			_ProcEventName = "";
		}
		
		return _lastid;
	}
	/**
	 * Here you can have choices. The return values will be always contained a negative number (ResponseXXXXX)
	 * @param Modul Modul that is set as Sender
	 * @param Message The message you want to convey
	 * @param Title The title of the Dialog
	 * @param Positive_Text  The string for the positive button ; can be null = button invisible
	 * @param Cancel_Text  The value for the cancel button ; can be null = button invisible
	 * @param Negative_Text The string for the negative button ; can be null = button invisible
	 * @param Icon Any icon you want to use
	 * @return returns ResessPositive, ResponseCancel or ResponseNegative
	 */
	public int AlertBox(final BA Modul, String Message,String Title,Object Positive_Text,Object Cancel_Text, Object Negative_Text , Bitmap Icon)
	{
		String PositiveText = (String)Positive_Text;
		String NegativeText =(String) Negative_Text;
		String CancelText =(String) Cancel_Text;
		final Activity context = Modul.activity;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		//Determine if Nullbuttons
		if (Positive_Text != null) //Positive
		{
			if (PositiveText.length() < 1){ PositiveText = BA.applicationContext.getResources().getString(android.R.string.ok);}
			builder.setPositiveButton(PositiveText, new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					_lastid = id;
					if ((context != null) && (context.isFinishing() == false))
					{
						if ((_dialog !=null) && (_dialog.isShowing()))
						{
							_dialog.dismiss();
						}
					}
					if (_dialog != null)
					{
						_dialog = null;
					}
					_ProcModul = null;
					_ProcEventName = "";
				}
			});
		}
		if (Negative_Text != null) //Negative Key
		{
			if (NegativeText.length() < 1) {NegativeText = BA.applicationContext.getResources().getString(android.R.string.no);}
				builder.setNeutralButton(NegativeText, new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					_lastid = id;
					if ((context != null) && (context.isFinishing() ==false))
					{
						if ((_dialog !=null) && (_dialog.isShowing()))
						{
							_dialog.dismiss();
						}
					}
					if (_dialog != null)
					{
						_dialog = null;
					}
					_ProcModul = null;
					_ProcEventName = "";
				}
			});
		}
		if (Cancel_Text != null) //Cancel Key
		{
			if (CancelText.length() < 1) { CancelText = BA.applicationContext.getResources().getString(android.R.string.cancel); }
			builder.setNegativeButton(CancelText, new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					_lastid = id;
					if ((context != null) && (context.isFinishing() ==false))
					{
						if ((_dialog !=null) && (_dialog.isShowing()))
						{
							_dialog.dismiss();
						}
					}
					_dialog = null;
					_ProcModul = null;
					_ProcEventName = "";
				}
			});
		}
		if (Icon != null)
		{
			Drawable BIcon = new BitmapDrawable(BA.applicationContext.getResources(), Icon);
			builder.setIcon(BIcon);
		}else { builder.setIcon(android.R.drawable.ic_dialog_alert);}
		
		builder.setMessage(Message);
		builder.setTitle(Title);
		builder.setCancelable(false);
		_dialog = builder.create();
		_lastid = 0;
		_dialog.show();
		int Width = _DialogWidth;
		int Height =  _DialogHeight;
		if (Width == 0){Width = ViewGroup.LayoutParams.WRAP_CONTENT;}
		if (Height == 0){Height = ViewGroup.LayoutParams.WRAP_CONTENT;}
		if ( (Width !=0) && (Height !=0)){_dialog.getWindow().setLayout(Width, Height);}
		TextView vw = (TextView) _dialog.findViewById(android.R.id.message);
		if (MessageColor != Color.WHITE)
		{
			if (vw != null){vw.setTextColor(MessageColor);}
		}
		if((vw != null) && (VerticalScrollEnabled))
		{
			vw.setHorizontallyScrolling(true);
			vw.setHorizontalScrollBarEnabled(true);
			VerticalScrollEnabled = false;
		}
		if((vw != null) && (MessageTextIsSelectable) && (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB))
		{
			vw.setTextIsSelectable(true);
			MessageTextIsSelectable = false;
		}
		if ((_MsgTextSize > 0) && (vw != null)){vw.setTextSize(TypedValue.COMPLEX_UNIT_DIP,_MsgTextSize);}
		
		_dialog.setCanceledOnTouchOutside(false);
		_lastid = 0;
		int oldOrientation = BA.applicationContext.getResources().getConfiguration().orientation;
		for (;;) {
			if (_lastid != 0){break;}
			if (_dialog==null){break;}
			try{
				if (BA.applicationContext.getResources().getConfiguration().orientation != oldOrientation)
				{
					_lastid = ResponseDismiss; //rotation
					_dialog.dismiss();
					_dialog =  null;
					break;
				}
			} catch(Exception e){}
			DoEvents();
			try {
				Thread.sleep(0);
			} catch (InterruptedException e) {
				e.printStackTrace();
				if (e.getMessage()  !=null) {BA.LogError(e.getMessage());}
			}
			//Check Activity is really in the Forground
			if (isActivityInFront(context) ==false){BA.LogError("Activity not in Front");break;}	
		}
		if ((_dialog != null)&&(_dialog.isShowing())  )
		{
			_dialog.dismiss();
			_dialog = null;
			_lastid = 0;
		}
		_dialog = null;
		_ProcModul = null;
		_ProcEventName = "";
		return _lastid;
	}

	/**
	 * Here you can enter Text .. 
	 *BSP:
	 * Dim rsres As int
   	 *rsres = rsDialog1.TextInput(Me,"Which number was Perfect?",_
           	 *                     "Guess a number","OK","","Cancel",Null,"")
   	 *   If rsres = -1 Then
      	 *   MsgBox(rsDialog1.INPUT,"Toasted")
   	 *Else if rsres = -2 Then
   	*     MsgBox("Cancel","Resulting" &rsres)
	*End </code>
	 * @param Modul Modul that is set as Sender
	 * @param Message The message you want to convey
	 * @param Title The title of the Dialog
	 * @param Positive_Text  The string for the positive button ; can be null = button invisible (Returncode ResponsePositive)
	 * @param Cancel_Text  The value for the cancel button ; can be null = button invisible (Returncode ResponseCancel)
	 * @param Negative_Text The string for the negative button ; can be null = button invisible (Returncode ResponseNegative)
	 * @param Icon Any icon you want to use
	 * @param DefaultValue Default Text
	 * @return  the response code (ResponseXXXXX)
	 */
	public int TextInput(final BA Modul,String Message,String Title,Object Positive_Text,Object Cancel_Text, Object Negative_Text , Bitmap Icon ,String DefaultValue)
	{
		String PositiveText = (String)Positive_Text;
		String NegativeText =(String) Negative_Text;
		String CancelText =(String) Cancel_Text;
		final Activity context = Modul.activity;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// INPUT starts as the default value and only the positive button overwrites it. After
		// cancel or negative it still holds DefaultValue.
		INPUT = DefaultValue;
		final EditText input = new EditText(context);
		input.setText(INPUT);
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		builder.setView(input);

		if (Positive_Text != null) //Positive Key
		{
			if (PositiveText.length() < 1){PositiveText = BA.applicationContext.getResources().getString(android.R.string.ok);}
				builder.setPositiveButton(PositiveText, new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					_lastid = id;
					if (input != null){INPUT = input.getText().toString();}
					// Hides the soft keyboard opened for the EditText before the dialog is closed.
					InputMethodManager imm = (InputMethodManager)BA.applicationContext.getSystemService(BA.applicationContext.INPUT_METHOD_SERVICE); 
					imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

					if ((context != null) && (context.isFinishing() ==false))
					{
						if ((_dialog !=null) && (_dialog.isShowing()))
						{
							_dialog.dismiss();
						}
					}
					_dialog = null;
					_ProcModul = null;
					_ProcEventName = "";
				}
			});

		}
		if (Negative_Text != null) //Negative
		{
			if (NegativeText.length() < 1) {NegativeText = BA.applicationContext.getResources().getString(android.R.string.no);}
				builder.setNeutralButton(NegativeText, new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					_lastid = id;
					InputMethodManager imm = (InputMethodManager)BA.applicationContext.getSystemService(BA.applicationContext.INPUT_METHOD_SERVICE); 
					imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
					if ((context != null) && (context.isFinishing() ==false))
					{
						if ((_dialog !=null) && (_dialog.isShowing()))
						{
							_dialog.dismiss();
						}
					}
					_dialog = null;
					_ProcModul = null;
					_ProcEventName = "";
				}
			});
		}
		if (Cancel_Text != null) //Cancel Key
		{
			if (CancelText.length() < 1){CancelText = BA.applicationContext.getResources().getString(android.R.string.cancel);}		
			builder.setNegativeButton(CancelText,new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					_lastid = id;
					InputMethodManager imm = (InputMethodManager)BA.applicationContext.getSystemService(BA.applicationContext.INPUT_METHOD_SERVICE); 
					imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
					if ((context != null) && (context.isFinishing() ==false))
					{
						if ((_dialog !=null) && (_dialog.isShowing()))
						{
							_dialog.dismiss();
						}
					}
					_dialog = null;
					_ProcModul = null;
					_ProcEventName = "";
				}
			});
		}
		if (Icon != null)
		{
			Drawable BIcon = new BitmapDrawable(BA.applicationContext.getResources(), Icon);
			builder.setIcon(BIcon);
		}else { builder.setIcon(android.R.drawable.ic_input_get);}
		builder.setMessage(Message);
		builder.setTitle(Title);
		builder.setCancelable(false);
		_dialog = builder.create();
		_lastid = 0;
		_dialog.show();
		// TextInput applies neither DialogWidth/DialogHeight nor Gravity to its dialog.
		TextView vw = (TextView) _dialog.findViewById(android.R.id.message);
		if((vw != null) && (VerticalScrollEnabled))
		{
			vw.setHorizontallyScrolling(true);
			vw.setHorizontalScrollBarEnabled(true);
			VerticalScrollEnabled = false;
		}
		if((vw != null) && (MessageTextIsSelectable) && (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB))
		{
			vw.setTextIsSelectable(true);
			MessageTextIsSelectable = false;
		}
		if ((MessageColor != Color.WHITE) && (vw != null))
		{
			vw.setTextColor(MessageColor);
		}
		// Input dialogs fall back to 15 dip message text when no size was set; the other dialogs
		// keep the theme size.
		if ( (_MsgTextSize > 0) && (vw != null)){vw.setTextSize(TypedValue.COMPLEX_UNIT_DIP,_MsgTextSize);}else if ( vw != null) {vw.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);}
		if (vw != null){vw.setTypeface(_tface);}
		_lastid = 0;
		int oldOrientation = BA.applicationContext.getResources().getConfiguration().orientation;
		for (;;) {
			if (_lastid != 0){break;}
			if (_dialog == null){break;}
			try{
				if (BA.applicationContext.getResources().getConfiguration().orientation != oldOrientation)
				{
					_lastid = ResponseDismiss; //rotation
					_dialog.dismiss();
					_dialog =  null;
					break;
				}
			} catch(Exception e){}
			DoEvents();
			RSDos.Sleep(0);
			//Check Activity is really in the Forground
			if (isActivityInFront(context) ==false){break;}
		}
		if ((_dialog != null)&& (_dialog.isShowing())  )
		{
			_dialog.dismiss();
			_dialog = null;
			_lastid = 0;
		}
		_dialog = null;
		_ProcModul = null;
		_ProcEventName = "";
		return _lastid;
	}
	/**
	 * This function can be used to request data such as date and time. 
	 * ## Example
	 *<code>Dim rsres As int 
     *rsres=rsDialog1.UniversalInput(Me, rsDialog1.UIT_FLAG_VISIBLEPASSWORD, _
     *                         "Zufallsname noch nicht vergeben", _
     *                         "Wählen Sie einen Namen", _
     *                         "Ok", _
	 *                         "Cancel", _
	 *                          "New Name", _
     *                         Null,"I do without a name") </code>
	 * @param Modul Modul that is set as Sender
	 * @param UIT_FLAGS
	 * @param Message The message you want to convey
	 * @param Title The title of the Dialog
	 * @param Positive_Text  The string for the positive button ; can be null = button invisible
	 * @param Cancel_Text  The value for the cancel button ; can be null = button invisible
	 * @param Negative_Text The string for the negative button ; can be null = button invisible
	 * @param Icon Any icon you want to use
	 * @param DefaultValue Any default value
	 * @return returns yes or is -1 ; no or cancel -2
	 */
	public int UniversalInput(final BA Modul,final int UIT_FLAGS,String Message,String Title,Object Positive_Text,Object Cancel_Text, Object Negative_Text , Bitmap Icon ,String DefaultValue)
	{
		String PositiveText = (String)Positive_Text;
		String NegativeText =(String) Negative_Text;
		String CancelText =(String) Cancel_Text;
		final Activity context = Modul.activity;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		INPUT = DefaultValue;
		final EditText input = new EditText(context);
		// UIT_FLAGS goes to the EditText unchanged. The UIT constants can be combined with OR,
		// e.g. UIT_FLAG_TEXT | UIT_FLAG_MULTILINE.
		input.setInputType(UIT_FLAGS);
		input.setText(INPUT);
		builder.setView(input);
		//Determine if Nullbuttons
		if (Positive_Text != null) //Positive
		{
			if (PositiveText.length() < 1){PositiveText = BA.applicationContext.getResources().getString(android.R.string.ok);}
			builder.setPositiveButton(PositiveText, new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					InputMethodManager imm = (InputMethodManager)BA.applicationContext.getSystemService(BA.applicationContext.INPUT_METHOD_SERVICE); 
					if (imm !=null)
					{
						imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
					}
					_lastid = id;
					if (input != null){INPUT = input.getText().toString();}
					

					if ((context != null) && (context.isFinishing() ==false))
					{
						if ((_dialog !=null) && (_dialog.isShowing()))
						{
							_dialog.dismiss();
						}
					}
					_dialog = null;
					_ProcModul = null;
					_ProcEventName = "";
				}
			});

		}
		if (Negative_Text != null) //Negative
		{
			if (NegativeText.length() < 1){NegativeText = BA.applicationContext.getResources().getString(android.R.string.no);}
			builder.setNeutralButton(NegativeText, new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					_lastid = id;
					InputMethodManager imm = (InputMethodManager)BA.applicationContext.getSystemService(BA.applicationContext.INPUT_METHOD_SERVICE); 
					imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
					if ((context != null) && (context.isFinishing() ==false))
					{
						if ((_dialog !=null) && (_dialog.isShowing()))
						{
							_dialog.dismiss();
						}
					}
					_dialog = null;
					_ProcModul = null;
					_ProcEventName = "";
				}
			});
		}
		if (Cancel_Text != null) //Cancel Key
		{
			if (CancelText.length() < 1){CancelText = BA.applicationContext.getResources().getString(android.R.string.cancel);}
					builder.setNegativeButton(CancelText,new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							_lastid = id;
							InputMethodManager imm = (InputMethodManager)BA.applicationContext.getSystemService(BA.applicationContext.INPUT_METHOD_SERVICE); 
							imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
							if ((context != null) && (context.isFinishing() ==false))
							{
								if ((_dialog !=null) && (_dialog.isShowing()))
								{
									_dialog.dismiss();
								}
							}
							_dialog = null;
							_ProcModul = null;
							_ProcEventName = "";
						}
					});
					}
		if (Icon != null)
		{
			Drawable BIcon = new BitmapDrawable(BA.applicationContext.getResources(), Icon);
			builder.setIcon(BIcon);
		}else { builder.setIcon(android.R.drawable.ic_input_get);}
		builder.setMessage(Message);
		builder.setTitle(Title);
		// Unlike the other dialogs, setCancelable(false) is not called here, so Back can close
		// this one. The isShowing check in the loop then ends the wait and the call returns 0.
		_dialog = builder.create();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
		{
			int i = Build.VERSION.SDK_INT;
		}
		_lastid = 0;
		_dialog.show();
		int Width = _DialogWidth;
		int Height =  _DialogHeight;
		if (Width == 0){Width = ViewGroup.LayoutParams.WRAP_CONTENT;}
		if (Height == 0){Height = ViewGroup.LayoutParams.WRAP_CONTENT;}
		if ( (Width !=0) && (Height !=0)){_dialog.getWindow().setLayout(Width, Height);}
		TextView vw = (TextView) _dialog.findViewById(android.R.id.message); //Android.R.Id.Message
		if ((MessageColor != Color.WHITE) && (vw != null))
		{
			vw.setTextColor(MessageColor);
		}
		if((vw != null) && (VerticalScrollEnabled))
		{
			vw.setHorizontallyScrolling(true);
			vw.setHorizontalScrollBarEnabled(true);
			VerticalScrollEnabled = false;
		}
		if((vw != null) && (MessageTextIsSelectable) && (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB))
		{
			vw.setTextIsSelectable(true);
			MessageTextIsSelectable = false;
		}
		if ( (_MsgTextSize > 0) && (vw != null)){vw.setTextSize(TypedValue.COMPLEX_UNIT_DIP,_MsgTextSize);}else if ( vw != null) {vw.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);}
		if ((vw != null)&& (_Gravity != 0)){vw.setGravity(_Gravity);}
		_lastid = 0;
		int oldOrientation = BA.applicationContext.getResources().getConfiguration().orientation;
		// An interrupt during a sleep ends the whole wait loop, and the dialog is then closed
		// below.
		try { 
			Thread.sleep(0);
			DoEvents();
		  	for (;;) 
			{
				if (_lastid != 0){break;}
				if (_dialog == null){break;}
				if (_dialog.isShowing() == false){break;}
				
				try{
					if (BA.applicationContext.getResources().getConfiguration().orientation != oldOrientation)
					{
						_lastid = ResponseDismiss; //rotation
						_dialog.dismiss();
						_dialog =  null;
						break;
					}
				} catch(Exception e){}
				DoEvents();
				Thread.sleep(0);
				//Check Activity is really in the Forground
				if (isActivityInFront(context) ==false){break;}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if ((_dialog != null)&& (_dialog.isShowing())  )
		{
			_dialog.dismiss();
			_lastid = 0;
		}
		_dialog = null;
		_ProcModul = null;
		_ProcEventName = "";
		return _lastid;
	}

	/**
	 * Swallows and logs any failure so a wait loop keeps polling.
	 */
	private void DoEvents(){
		try {
			anywheresoftware.b4a.keywords.Common.DoEvents();
		} catch (Exception e) {
			BA.Log("DoEvents Error");
		}
	}
	
	/**
	 * Returns the entire Android Version i.e. 14
	 * @return
	 */
	public static final int  Android_SDK_Version()
	{
		return Build.VERSION.SDK_INT;
	}
	
	/**
	 * For use as a dialog width or height.
	 */
	public static final int  FLAG_FILL_PARENT()
	{
		return ViewGroup.LayoutParams.MATCH_PARENT;
	}

	public int getListBoxType() {
		return _ListBoxType;
	}

	/**
	 * List Type 
	 * LISTBOX_TYPE_NORMAL = 0 // All selectable depending on Endbutton ,single click triggers the event
	 * LISTBOX_TYPE_SINGLECHOICE = 1 //one chosen, stay open until button is pressed LISTBOX_TYPE_MULTI = 2 is not implemented 
	 * @param ListBoxType
	 */
	public void setListBoxType(int ListBoxType) {
		// Type 2 is accepted; it only logs an error.
		if (ListBoxType == 2)
		{BA.LogError("STOP!!!!!!!! missing Onclicklistener!");}
		this._ListBoxType = ListBoxType;
	}
	/**
	 * Uses bpx, which only ListBox sets, so events go to the module of the last ListBox call.
	 * Positions outside m_entries are ignored.
	 */
	@Hide
	@Override
	public void onItemClick(AdapterView<?> parent, View list, final int pos, long id) {
		//If the selected text position is smaller than the size of the data 
		if ((pos >= 0)&&(pos < m_entries.size()))
		{
			_lastid = pos;
			_lastid = ResponsePositive;
			if ((_ProcModul != null)&&(_ProcEventName.length()>0))
			{
				try{
					bpx.raiseEvent(this, _ProcEventName,_lastid);
				}catch (Exception e) {
				}
			}
			_ProcModul = null;
			if ((_dialog != null)&& (_dialog.isShowing()) )
							{
								_dialog.dismiss();
							}
			_dialog = null;
			_ProcModul = null;
			_ProcEventName = "";
		}
	}
	//NON-BUTTON listing
	@Hide
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
	/**
	 * Display a listbox with variable size and two buttons ... 
	 * ## Example
	 *<code>Dim rsres As int
   *rsres = rsDialog1.ListBox(Me, _
   **                            "Ladeplan anhand alter Bestände erstellen oder" &CRLF&"oder mit max.Entwicklerbestand:", _
   **                           "Ladeplan erstellen", _
   **                           "Ladeplan aktuell", _
   **                           Array As String("Item1","Item2","Item3"), _
   **                           -2,-3)
   **If rsres = -3 Then
   **  MsgBox("You have chosen an old Ladplan ","")
   **Else if rsres = -1 Then
   **  MsgBox("You have now created a new Ladenplan","")
   **Else if rsres = -2 Then
   **  MsgBox("You have canceled" &rsres,"")
   **Else if rsres > 0
   **  MsgBox("Listitem" &rsres,"")
   **End</code>
	 * @param Modul
	 * @param Title 
	 * @param PositiveText
	 * @param CancelText
	 * @param Items
	 * @param Width
	 * @param Height
	 * @return
	 */
	public int ListBox(BA Modul,
			Object Title,
			Object PositiveText,
			Object CancelText,
			anywheresoftware.b4a.objects.collections.List Items,
			int Width,
			int Height) {
		String[] nItems = null;
		// An uninitialized B4A List is passed on as null, which leaves m_entries empty.
		if (Items.IsInitialized()){
			nItems = new String[Items.getSize()];
			for (int t = 0; t < Items.getSize(); t++) {
				// Each element is cast to String, so a non-String element throws
				// ClassCastException.
				nItems[t] = (String) Items.Get(t);
			}
		}
		return ListBox(Modul,Title,PositiveText,CancelText,nItems,Width,Height);
	}
	//---------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	//			Listbox								
	//---------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	/**
	* Select a single item by clicking on it ...
	* If Width = 0, the title is displayed
	* ## Example:
	<code>Dim rsres As int
	*rsres = rsDialog1.ListBoxSingleChoice(Me, _
                              "Ladeplan anhand alter Bestände erstellen oder" &CRLF&"oder mit max.Entwicklerbestand:", _
                             "Ladeplan erstellen", _
                             "Ladeplan aktuell", _
                             Array As String("Item1","Item2","Item3"), _
                             1,-2,-3)
    	*If rsres = -3 Then
      	*MsgBox("You have chosen an old Ladplan ","")
    	*Else if rsres = -1 Then
      	*MsgBox("You have now created a new Ladenplan,"")
    	*Else if rsres = -2 Then
      	*MsgBox("You have canceled" &rsres,"")
  	  	*Else if rsres > 0
     	*MsgBox("Listitem" &rsres,"")
   	 	*End </code>
	* @param Modul  The module where the choose box is launched 
	* @param Title  An additional title
	* @param PositiveText  The string for the positive button ; can be null = button invisible
	* @param CancelText  The value for the cancel button ; can be null = button invisible
	* @param Items  A List of string elements as a selection
	* @param Selected  What element number respectively . -1
	* @param Width  Width
	* @param Height Height
	 * @return Returns the index of the selected elements or -1 : Positive ; -2 : on neg.
	 */
	public int ListBoxSingleChoice(BA Modul, Object Title, Object PositiveText, Object CancelText,anywheresoftware.b4a.objects.collections.List Items,int Selected,
	int Width,
	int Height) {
	String[] nItems = null;
	if (Items.IsInitialized()){
	nItems = new String[Items.getSize()];
	for (int t = 0; t < Items.getSize(); t++) {
		nItems[t] = (String) Items.Get(t);
		}
	}
	pre_selected_id=Selected;
	// The type stays at 1 after this call, and pre_selected_id stays set too. Later ListBox calls
	// on the same object therefore also show single-choice lists until setListBoxType changes it.
	_ListBoxType = 1;
	return ListBox(Modul,Title,PositiveText,CancelText,nItems,Width,Height);
	}
	/**
	From  an HOST array select an element by clicking on it ...
	- If there is no OK or Cancel button, it will be all clickable
	- If Width = 0, the title is displayed
	## Example
	<code>Dim rsres As int
	*rsres = rsDialog1.ListBox(Me, _
                            "Ladeplan anhand alter Bestände erstellen oder" &CRLF&"oder mit max.Entwicklerbestand:", _
                            "Ladeplan erstellen", _
                            "Ladeplan aktuell", _
                           Array As String("Item1","Item2","Item3"), _
                            -2,-3)
	*If rsres = -3 Then
    	*MsgBox("You have chosen an old Ladplan ","")
	*Else if rsres = -1 Then
   	*MsgBox("You have now created a new Ladenplan","")
	*Else if rsres = -2 Then
	*MsgBox("You have canceled" &rsres,"")
	*Else if rsres > 0
    *MsgBox("Listitem" &rsres,"")
	*End </code>
	* @param Modul  The module where the choose box is launched 
	* @param Title  An additional title
	* @param PositiveText  The string for the positive button ; can be null = button invisible
	* @param CancelText  The value for the cancel button ; can be null = button invisible
	* @param Items  A host array with the items
     * @param Width  Width
	 * @param Height  Height
	 * @return Returns the selected item, -1 pos Button, -2 neg Button
	 */
	public int ListBox(BA Modul,Object Title,Object PositiveText,Object CancelText,String[] Items,int Width,int Height)
	{
		bpx = Modul;
		// Only logged; the list still opens. Without an event name the call blocks until the
		// dialog ends.
		if ((_ProcModul == null)||(_ProcEventName.length() ==0))
		{
			BA.LogError("ListBox Error!!!!");
			BA.LogError("You need to set the Eventname !!!!");
			BA.LogError("otherwise it will fail!!!!!!!");
		}
		final Activity context = Modul.activity;
		m_context = context;
		// m_entries must be filled before any ListAdapter is created, because the adapter wraps
		// this list and reads its rows from it in getView.
		m_entries.clear();
		if(Items !=null)
		{
			for (int c = 0; c < Items.length; c++)
			{
				m_entries.add(Items[c]);
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		if (CancelText != null) //Negative
		{
			if (CancelText.toString().length() < 1) { CancelText = BA.applicationContext.getResources().getString(android.R.string.cancel); }
					builder.setNegativeButton(CancelText.toString(), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						// _lastid is overwritten with the button id after the event, and both are
						// -2 for this button.
						_lastid = ResponseCancel;
						if ((_ProcModul != null)&&(_ProcEventName.length()>0))
						{
							try{
								Modul.raiseEvent(RSDialog.this, _ProcEventName,ResponseCancel);
							}catch (Exception e) {
							}
						}	
						_ProcModul = null;
						_lastid = id;
						if ((context != null) && (context.isFinishing() ==false))
						{
							if ((_dialog !=null) && (_dialog.isShowing()))
							{
								_dialog.dismiss();
							}
						}
							_dialog = null;
						
						_ProcModul = null;
						_ProcEventName = "";
					}
				});
			// The dialog is made non-cancelable only when a button exists. With no buttons it
			// keeps the builder's default, so Back can close it.
			builder.setCancelable(false);
		}
		if (PositiveText != null) //Positive button Key
		{
			if (PositiveText.toString().length() < 1) {PositiveText = BA.applicationContext.getResources().getString(android.R.string.ok);}
			builder.setPositiveButton(PositiveText.toString(), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
				//Select single item (if any)
					if (_ListBoxType == 1)
					{	
						// For single choice the positive button returns the chosen row index; for
						// the other types it returns -1 (ResponsePositive).
						_lastid = selected_id;	
					}else{_lastid = ResponsePositive;}
					if ((_ProcModul != null)&&(_ProcEventName.length()>0))
					{
						try{
							Modul.raiseEvent(RSDialog.this, _ProcEventName,_lastid);
						}catch (Exception e) {
						}
					}
					_ProcModul = null;
				if ((context != null) && (context.isFinishing() ==false))
				{
					if ((_dialog !=null) && (_dialog.isShowing()))
					{
						_dialog.dismiss();
					}
				}
				_dialog = null; 
				_ProcModul = null;
				_ProcEventName = "";
				}
			});
			builder.setCancelable(false);
		}
		NOBUTTONS =false;
		// With neither button the rows are the only way to finish the dialog; the single-choice
		// handler checks this flag.
		if ((CancelText==null) &&  (PositiveText == null)){NOBUTTONS = true;}
		
		if (_ListBoxType == 0) 
		{
			//Item Adapter type
			//Listext
			ListAdapter adapter = null;
			//Small List Items
			if(_ListTextBoxLineHeightSmall ==false)
			{
				// The small variant uses the preference-category row layout instead of
				// simple_list_item_1.
				adapter=  new ListAdapter(android.R.layout.simple_list_item_1); }else {adapter=  new ListAdapter(android.R.layout.preference_category);}
			if (adapter !=null){
				builder.setAdapter(adapter, new DialogInterface.OnClickListener() {  //setAdapter
					@Override
					public void onClick(DialogInterface dialog, int id) {
					selected_id = id;
					if ((_ProcModul != null)&&(_ProcEventName.length()>0))
					{
						try{
							Modul.raiseEvent(RSDialog.this, _ProcEventName,selected_id);
						}catch (Exception e) {
						}
					}
					_ProcModul = null;
					// Item indexes start at 0, so choosing the first row sets _lastid to 0. The
					// wait loop still ends because _dialog is cleared below, and the call returns
					// 0.
					_lastid = id;
					if ((context != null) && (context.isFinishing() ==false))
					{
						if ( (_dialog !=null) && (_dialog.isShowing()) )
						{
							_dialog.dismiss();
						}
					}
						_dialog = null;
						_ProcModul = null;
						_ProcEventName = "";
					}});}
		}
		else if (_ListBoxType == 1) 
		{ //SINGLECHOICE
			// The single-choice list is built from the Items array itself, not from m_entries, and
			// pre_selected_id marks the checked row. Without buttons a row click ends the dialog;
			// with buttons it only records selected_id for the positive button.
			builder.setSingleChoiceItems(Items, pre_selected_id, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
				selected_id = id;
				if ((NOBUTTONS))
				{
					if ((_ProcModul != null)&&(_ProcEventName.length()>0))
					{
						try{
							Modul.raiseEvent(RSDialog.this, _ProcEventName, selected_id);
						}catch (Exception e) {
						}
					}
					_ProcModul = null;
					_lastid = id;
					if ((context != null) && (context.isFinishing() ==false))
					{
						if ((_dialog !=null) && (_dialog.isShowing()))
						{
							_dialog.dismiss();
						}
					}
					_dialog = null;  
					_ProcModul = null;
					_ProcEventName = "";
					}
			 	}
			});
	}else if (_ListBoxType == 2) 
		{ 
			//TODO implement MULTICHOICE LIST 
			ListAdapter adapter = new ListAdapter(android.R.layout.simple_list_item_multiple_choice);
			// This passes the class itself as listener, and its onClick is empty. Rows of type 2
			// therefore raise nothing and set no result.
			builder.setAdapter(adapter, this); //no effect multichoice
		}
		//Title or NO Title
		if (Title!= null)
		{	
			builder.setIcon(android.R.drawable.ic_input_get);
			builder.setTitle(Title.toString());
		}
		_dialog = builder.create(); 
		_lastid = 0;
		// Preset so that pressing the positive button of a single-choice list without touching a
		// row returns the preselected index.
		selected_id = pre_selected_id; //Preset
		m_list = _dialog.getListView(); 
		//Set The Listcolor
		if ((m_list !=null) &&(_ListBoxType !=1))
		{
			//No Checkboxes Color = -1
			if (_ListBoxTextBackgroundColor != -1)
			{
				m_list.setBackgroundColor(_ListBoxTextBackgroundColor);
			}
		}
		_dialog.show();
		// ListBox takes its size from the Width and Height arguments, not from DialogWidth and
		// DialogHeight. A width of 0 becomes FLAG_WIDTH_FROM_TITLE (-3).
		if(Width ==0){Width = FLAG_WIDTH_FROM_TITLE;}
		if(Height ==0){Height = ViewGroup.LayoutParams.WRAP_CONTENT;}
		if ( (Width !=0) && (Height !=0)){_dialog.getWindow().setLayout(Width,Height);}
		_dialog.setCanceledOnTouchOutside(false);
		//If you have no buttons, you can click OK or outside
		if (CancelText == null)
		{
			// a touch outside cancels the dialog, which then answers -2
			_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) { _lastid = ResponseCancel; }
			});
			_dialog.setCancelable(true);
			_dialog.setCanceledOnTouchOutside(true);
		}
		// Same split as in MessageBox. With a valid event sub the call returns immediately and the
		// choice arrives through the event; otherwise it blocks in the loop below.
		if ((_ProcModul == null)||(_ProcEventName == null)||(_ProcEventName.length() ==0) ||(Modul.subExists(_ProcEventName) ==false))
		{
			//Wait until pressed outside or immediately rotated
			int oldOrientation = BA.applicationContext.getResources().getConfiguration().orientation;
			for (;;) {
				if (_lastid != 0){break;}
				if (_dialog==null)
				{break;}
				try{
					if (BA.applicationContext.getResources().getConfiguration().orientation != oldOrientation)
					{
						_lastid = ResponseDismiss; //rotation
						_dialog.dismiss();
						_dialog =  null;
						break;
					}
				} catch(Exception e){}
				DoEvents();
				RSDos.Sleep(0);
				//Check Activity is really in the Forground
				if (isActivityInFront(context) ==false){break;}	
			}
			if ((_dialog != null)&& (_dialog.isShowing())  )
			{
				_dialog.dismiss();
				_dialog = null;
				_lastid = 0;
			}
			_dialog = null;
			_ProcModul = null;
			_ProcEventName = "";
		}
		return _lastid;
	}
	 /**
	  * Get the color of list items 
	  * @return
	  */
	public int getListBoxTextColor() {
		return _ListBoxTextColor;
    }
	 /**
	  * Set the color of list items 
	  * @param _List_TextColor
	  */
	public void setListBoxTextColor(int _List_TextColor) {
		this._ListBoxTextColor = _List_TextColor;
	}
	 /**
	  * Get the color background of the list items text 
	  * @return
	  */
	public int getListBoxTextBackgroundcolor(){return _ListBoxTextBackgroundColor;}
	 /**
	  * Set the color background of the list items text 
	  * @param _ListText_Backgroundcolor
	  */
	public void setListBoxTextBackgroundcolor(int _ListText_Backgroundcolor) {
		this._ListBoxTextBackgroundColor = _ListText_Backgroundcolor;
	}
	 /**
	  * Get the Gravity of list items text 
	  * @return
	  */
	public int getListBoxGravity() {return _ListBoxGravity;}
	 /**
	  * Set the Gravity of list items text values are present in the Gravity Object
	  * @param _ListBoxGravity
	  */
	public void setListBoxGravity(int _ListBoxGravity) {
		this._ListBoxGravity = _ListBoxGravity;
	}
	 /**
	  * Get whether the list items are displayed small
	  * @return
	  */
	public boolean getListTextBoxLineHeightSmall() {
		return _ListTextBoxLineHeightSmall;
	}
	 /**
	  * Set whether the list items are displayed small
	  * @param _ListTextBoxLineHeightSmall
	  */
	public void setListTextBoxLineHeightSmall(boolean _ListTextBoxLineHeightSmall) {
		this._ListTextBoxLineHeightSmall = _ListTextBoxLineHeightSmall;
	}
	 /**
	  * @Hide
	  * @return
	  */
	public boolean getVisible() {
		// Reports false once a dialog has ended, because every exit path clears _dialog.
		if(_dialog != null)
		{
			return _dialog.isShowing();
		}
		else {
			return false;
		}
			
	}
	 /**
	  * @Hide
	  * @param Visible
	  */
	public void setVisible(boolean Visible) {
		if (_dialog != null)
		{
			if (_dialog.isShowing())
			{
				// hide() keeps the dialog object, so setVisible(true) can show it again while
				// _dialog is still set.
				if (Visible == false) {_dialog.hide();}
			}else if (Visible ==true) {_dialog.show();}
		}
	}
	
	 /**
	  * Get the text size for the message
	  * @return
	  */
	public float getMsgTextSize() {
		return _MsgTextSize;
	}
	 /**
	  * Set the text size for the message
	  * @param _MsgTextSize
	  */
	public void setMsgTextSize(float _MsgTextSize) {
		this._MsgTextSize = _MsgTextSize;
	}
	 /**
	  * Get how the message is displayed 
	  * @return
	  */
	public int getGravity() {
		return _Gravity;
	}
	 /**
	  * Set how the message is displayed 
	  * @param _Gravity 
	  */
	public void setGravity(int _Gravity) {
		this._Gravity = _Gravity;
	}
	 /**
	  * Get the width of the dialogue screen
	  * @return
	  */
	public int getDialogWidth() {
		return _DialogWidth;
	}
	 /**
	  * Set the width of the dialogue screen
	  * @param _DialogWidth
	  */
	public void setDialogWidth(int _DialogWidth) {
		this._DialogWidth = _DialogWidth;
	}
	 /**
	  * Get the height of the dialogue screen
	  * @return
	  */
	public int getDialogHeight() {
		return _DialogHeight;
	}
	 /**
	  * Set the height of the dialogue screen
	  * @param _DialogHeight
	  */
	public void setDialogHeight(int _DialogHeight) {
		this._DialogHeight = _DialogHeight;
	}
	//Check if in Foreground Thr flag IMPORTANCE_FOREGROUND is relatively high
	//Yes than the application is running preferably
	/**
	 * @Hide
	 * @Param
	 * @return
	 */
	public boolean isActivityInFront(Activity Act)
	{
		try{
			ActivityManager manager;
			List<ActivityManager.RunningAppProcessInfo> services;
			
			// Only checked below API 21. There the app counts as in front when a running process
			// whose name contains the package name has foreground importance. On newer versions,
			// and when the query throws, it returns true so the wait loops are not cut short.
			if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP)
			{
				manager = (ActivityManager) BA.applicationContext.getSystemService(BA.applicationContext.ACTIVITY_SERVICE);
				services = manager.getRunningAppProcesses();
				for (ActivityManager.RunningAppProcessInfo pp : services) {
					if (pp.processName.contains(BA.packageName) && pp.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						return true;
					}
				}
				return false;
			}
		} catch (Exception e) {
			return true;
		}
		
		return true;
	}
	
	
	
	
	//Array for ListBox Child Class for the ListBox
	@Hide
	public class ListAdapter extends ArrayAdapter<String> {

		/**
		 * Wraps the outer m_entries with the outer m_context, so it is only valid after ListBox
		 * has set both.
		 */
		public ListAdapter(int resid) {
			super(m_context, resid, m_entries);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textview = (TextView) super.getView(position, convertView, parent);
			// As with the message colour, white counts as unset for both list colours.
			if (_ListBoxTextColor !=Color.WHITE)
			{
				textview.setTextColor(_ListBoxTextColor);
			}
			if (_ListBoxTextBackgroundColor !=Color.WHITE)
			{
				//ListBG
				textview.setBackgroundColor(_ListBoxTextBackgroundColor);
			}
			// The row text always comes from m_entries by position, replacing the text the base
			// adapter set.
			textview.setText(m_entries.get(position));
			textview.setGravity(_ListBoxGravity);
			textview.setSingleLine(true);
			if (_ListItemsTextSize > 0){textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP,_ListItemsTextSize);}
			//ListItems Selector
			textview.
			  setBackgroundResource(android.R.drawable.list_selector_background); 
			//to the minimum avg height -> le Minimum Low
			textview.setMinHeight(1);
			// Both heights are in pixels, not dip.
			textview.setMaxHeight(17);
			return textview;
		}
	}
}
