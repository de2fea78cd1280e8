/*
 * Adapts a JSON array, a JSON object or any other object to an Android list: an array gives one
 * item per element, while anything else is returned whole as the item. getView asks subclasses for
 * a new cell through getCell only when no view is recycled or when the recycled view's BaseWrapper
 * tag records a type string other than getType. It then stamps the current type on the wrapper so
 * that later recycling can compare it.
 */
package com.brisabex.sitce.views.cells.base;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class BBaseAdapter extends BaseAdapter {
    
    private Context context;
    
    private Object data = null;
    
    public BBaseAdapter(Context context, Object data) {
        super();
        this.context = context;
        this.data = data;
        
        Log.i("", "****SETDATA " + this + " " + data);
    }
    
    /**
     * Replaces the data, logs its JSON text when it is an array or object, and calls
     * notifyDataSetChanged so the list asks for its count and views again.
     */
    public void updateData(Object data) {
        this.data = data;
        if (data != null) {
            if (data.getClass() == JSONArray.class) {
                Log.d("@@@@@@@@@@@@@@@@ " + this.getClass().getSimpleName(), ((JSONArray)data).toJSONString());
            } else if (data.getClass() == JSONObject.class) {
                Log.d("@@@@@@@@@@@@@@@@ " + this.getClass().getSimpleName(), ((JSONObject)data).toJSONString());
            }
        } else {
            Log.d("@@@@@@@@@@@@@@@@ " + this.getClass().getSimpleName(), "data is null");
        }
        
        notifyDataSetChanged();
    }
    
    public final Context getContext() {
        return context;
    }
    
    public final Object getData() {
        return data;
    }
    
    /**
     * Data is not checked for null here, and a JSONArray position out of range throws from get.
     */
    public Object getItem(int position) {
        Object oItem = null;
        
        // The class must match exactly, so a JSONArray subclass takes the else branch and is
        // returned whole.
        if (data.getClass() == JSONArray.class) {
            oItem = ((JSONArray)data).get(position);
        } else {
            oItem = data;
        }
        
        return oItem;
    }
    
    @Override
    public int getCount() {        
        int count = 0;
        
        // A JSONObject with three keys gives a count of 3, yet getItem returns the whole object at
        // each of those positions; any other type counts as 0.
        if (data != null) {
            if (data.getClass() == JSONArray.class) {
                count = ((JSONArray)data).size();
            } else if (data.getClass() == JSONObject.class) {
                count = ((JSONObject)data).size();
            }
        }
        
        return count;
    }
    
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Subclasses override this to build a cell whose tag is a BaseWrapper, since getView calls it
     * for null or mismatched views.
     */
    public View getCell(int position, View view, ViewGroup parent) {
        return view;
    }
    
    /**
     * The default gives every row the adapter's class name, so all rows share one type unless this
     * is overridden.
     */
    public String getType(int position) {
        return this.getClass().toString();
    }
    
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View newView;
        
        BaseWrapper wrapper;
        
        if (view == null) {
            newView = getCell(position, view, parent);
            wrapper = (BaseWrapper)newView.getTag();
            
        } else {
            newView = view;
            wrapper = (BaseWrapper)newView.getTag();
            if (wrapper == null) {
                // No wrapper: reuse the recycled view as it is
            } else {
                // Recycled cell of a different type must be rebuilt
                if (!wrapper.getType().equals(getType(position))) {
                    newView = getCell(position, view, parent);
                    wrapper = (BaseWrapper)newView.getTag();
                }
            }
            
            
        }
        
        // Recording the type here lets the comparison work when this view comes back later as a
        // recycled view.
        if (wrapper != null) {
            wrapper.setType(getType(position));
        }
        
        
        return newView;
    }
    
}
