/*
 * Holds the content of a dialog, which is a title, a message and up to three buttons (positive,
 * negative and neutral), each made of a label and an action string. It converts this content to
 * and from JSON. buildResponseDialog parses response text whose button entries are themselves JSON
 * strings, and buildActionButton decodes each one; toString writes the same shape back. All fields
 * are final and any of them may be null.
 */
package com.lorrivia.host.drm;

import org.json.JSONException;
import org.json.JSONObject;

class ActionDialog {
	public static final String TAG = ActionDialog.class.getSimpleName();

    private final String title;
    private final String message;
    private final ActionButton negActionButton, neuActionButton, posActionButton;
    
    public ActionDialog(String title, String message)
	{
    	// Goes through the four-argument constructor, which adds a null neutral button, so all
    	// three buttons end up null.
    	this(title, message, null, null);
	}

	public ActionDialog(String title, String message, ActionButton posActionButton)
	{
		this(title, message, posActionButton, null, null);
	}

	public ActionDialog(String title, String message, 
    		   ActionButton posActionButton, ActionButton negActionButton)
	{
		this(title, message, posActionButton, negActionButton, null);
	}
    
    public ActionDialog(String title, String message, 
    		   ActionButton posActionButton, ActionButton negActionButton, ActionButton neuActionButton)
    {
		this.title = title;
		this.message = message;
		this.posActionButton = posActionButton;
		this.negActionButton = negActionButton;
		this.neuActionButton = neuActionButton;
    }
    
    /**
     * Returns null when the text is not valid JSON or has neither key. The exception is swallowed,
     * so a bad button entry drops only that button and not the whole dialog.
     */
    public static ActionButton buildActionButton(String jsonString)
    {
		String label = null, action = null;
		ActionButton actionButton = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			if(jsonObject.has("label")) {
				label = jsonObject.getString("label");
			}
			
			if(jsonObject.has("action")) {
				action = jsonObject.getString("action");
			}

			// A button with only one of label or action is still built, with the other field left
			// null.
			if(label != null || action != null) {
				actionButton = new ActionButton(label, action);
			}
		}
		catch(Exception e) {

		}
    	return actionButton;
    }
    
    public static ActionDialog buildResponseDialog(String responseText)
    {
    	if(responseText == null) {
    		Logger.error(TAG+": buildResponseDialog: String IS NULL");
    		return null;
    	}
    	
		String title = null, message = null;
		ActionDialog dialog = null;
		ActionButton posActionButton = null, negActionButton = null, neuActionButton = null;
    	try {
			JSONObject jsonObject = new JSONObject(responseText);
			
			if(jsonObject.has("title")) {
				title = jsonObject.getString("title");
			}
			
			// If no message then use the title as the message
			if(jsonObject.has("message")) {
				message = jsonObject.getString("message");
			} else {
				message = title;
			}
			
			if(jsonObject.has("posActionButton")) {
				// Each button is read as a string and parsed again, which matches how toString
				// stores buttons as their own JSON text.
				posActionButton = buildActionButton(jsonObject.getString("posActionButton"));
			} 
			
			if(jsonObject.has("negActionButton")) {
				negActionButton = buildActionButton(jsonObject.getString("negActionButton"));
			} 
			
			if(jsonObject.has("neuActionButton")) {
				neuActionButton = buildActionButton(jsonObject.getString("neuActionButton"));
			} 
			
			// The title is passed as null even when present, so {"title":"T"} gives a dialog with
			// title null and message "T".
			dialog = new ActionDialog(null, message, 
					posActionButton, negActionButton, neuActionButton);
		}
		catch(Exception e) {
			Logger.error(TAG+": buildResponseDialog: Exception: "+e);
			Logger.printStackTrace(e);
		}
    	// Null when the response is not valid JSON. A missing key only leaves that part null.
    	return dialog;
    }
    
	/**
	 * Null fields are left out rather than written as JSON nulls, so buildResponseDialog reads the
	 * same buttons back, although it drops the title.
	 */
	private String toJSONString() throws JSONException
	{
		JSONObject jsonObject =  new JSONObject();
		
		if(title != null) {
			jsonObject.put("title", title);
		}
		
		if(message != null) {
			jsonObject.put("message", message);
		}
		
		if(posActionButton != null) {
			jsonObject.put("posActionButton", posActionButton.toString());
		}
		
		if(negActionButton != null) {
			jsonObject.put("negActionButton", negActionButton.toString());
		}
		
		if(neuActionButton != null) {
			jsonObject.put("neuActionButton", neuActionButton.toString());
		}
		
		return jsonObject.toString();
	}
	
	public String getMessage() {
		return message;
	}

	public ActionButton getNegActionButton() {
		return negActionButton;
	}

	public ActionButton getNeuActionButton() {
		return neuActionButton;
	}

	public ActionButton getPosActionButton() {
		return posActionButton;
	}
	
	public String getTitle() {
		return title;
	}
	
	@Override
	public String toString() {
		String str;
		try {
			str = toJSONString();
		}
		catch(JSONException e) {
			Logger.printStackTrace(e);
			// If building the JSON fails, this falls back to Object's default identity string.
			str = super.toString();
		}
		return str;
	}
	
    /**
     * A label and an action string, either of which may be null. Its toString yields JSON text
     * that buildActionButton can parse back.
     */
    public static class ActionButton {
        private final String label;
        private final String action;
        
        public ActionButton(String label, String action)
        {
    		this.label = label;
    		this.action = action;
        }
    
        private String toJSONString() throws JSONException
    	{
    		JSONObject jsonObject =  new JSONObject();
    		
    		if(label!=null) {
    			jsonObject.put("label", label);
    		}
    	
    		if(action!=null) {
    			jsonObject.put("action", action);
    		}
    		
    		return jsonObject.toString();
    	}
        
		public String getAction() {
			return action;
		}

		public String getLabel() {
			return label;
		}
		
		@Override
		public String toString() {
			String str;
			try {
				str = toJSONString();
			}
			catch(JSONException e) {
				Logger.printStackTrace(e);
				str = super.toString();
			}
			return str;
		}
    }
}
