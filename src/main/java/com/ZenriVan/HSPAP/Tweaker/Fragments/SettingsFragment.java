/*
 * Builds the settings screen from the settings XML and lets the user edit six stored values, each
 * through a custom dialog opened by clicking its preference: a choice between ping check and file
 * load, three numeric lists, a host text field and a download source list. All dialogs read and
 * write the default SharedPreferences held in sPref, and each one stores its AlertDialog in the
 * shared alert field so that its buttons can dismiss it. In the list dialogs every tap is
 * committed to storage at once, Apply only refreshes the summary, and Cancel writes back the value
 * that was selected when the dialog opened. onCreate wires the listeners and keeps only the
 * preference category that matches the stored service type. onResume rewrites every summary from
 * storage by finding the stored value's position in a Constants value array and reading the same
 * position from the matching string-array resource.
 */
package com.ZenriVan.HSPAP.Tweaker.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.ZenriVan.HSPAP.Tweaker.Base.BasePreferenceFragment;
import com.ZenriVan.HSPAP.Tweaker.Base.Constants;
import com.ZenriVan.HSPAP.Tweaker.R;
import com.ZenriVan.SFUIFontsEverywhere.SFUIFonts;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.preference.Preference;
import org.holoeverywhere.preference.Preference.OnPreferenceClickListener;
import org.holoeverywhere.preference.PreferenceCategory;
import org.holoeverywhere.preference.PreferenceManager;
import org.holoeverywhere.preference.PreferenceScreen;
import org.holoeverywhere.preference.SharedPreferences;
import org.holoeverywhere.widget.ArrayAdapter;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.CheckBox;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.RadioButton;
import android.widget.RelativeLayout;
import org.holoeverywhere.widget.TextView;

/**
 * Relies on each Constants value array having the same order and length as its display string
 * array, because a position found in one is used to index the other.
 */
public class SettingsFragment extends	BasePreferenceFragment {

	/**
	 * Preferences whose summaries show the current stored values; onCreate gives each one a click
	 * listener that opens its dialog.
	 */
	Preference serviceType;
	Preference retryInterval;
	Preference packageSize;
	Preference host;
	Preference fileSize;
	Preference downloadSource;
	
	/**
	 * Categories that hold method-specific settings; onCreate and the service type dialog keep
	 * only the one matching the stored service type on preferenceScreen.
	 */
	PreferenceCategory pingCheckMethodCategory;
	PreferenceCategory fileLoadMethodCategory;
	
	/**
	 * Default shared preferences of the host activity, assigned in onCreate before any listener or
	 * onResume can read them.
	 */
	SharedPreferences sPref;
	
	/**
	 * The most recently created dialog. Each click handler replaces it, and every dialog button
	 * dismisses whatever dialog this field holds at the moment it is pressed.
	 */
	AlertDialog alert = null;
	
	/**
	 * Root screen from which the two method categories are removed and re-added.
	 */
	PreferenceScreen preferenceScreen;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// Loaded first so that every listener built below, and onResume, has storage to read.
		sPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		
		
		// Inflates the preference tree; every findPreference lookup below depends on the keys
		// defined in that XML.
		addPreferencesFromResource(R.xml.settings);
		
		preferenceScreen = (PreferenceScreen)findPreference("preference_screen");
		pingCheckMethodCategory = (PreferenceCategory)findPreference("ping_check_preference_category");
		fileLoadMethodCategory = (PreferenceCategory)findPreference("file_load_preference_category");
		
		// The service type dialog edits one int key, and unlike the list dialogs it writes nothing
		// until Apply is pressed.
		serviceType = findPreference("preference_service_type");
		serviceType.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// getActivity is captured once so that the inflater, the fonts and the dialog
				// builder all use the same context.
				final Context context = getActivity();				
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View dialogView =  inflater.inflate(R.layout.dialog_content_service_type, null);				
				final Button cancel = (Button)dialogView.findViewById(R.id.cancel);
		        final Button apply = (Button)dialogView.findViewById(R.id.apply);
		        
		        // The two checkboxes act as a radio pair for ping check and file load.
		        final CheckBox pingCheck = (CheckBox) dialogView.findViewById(R.id.TextView06);
		        final CheckBox fileLoad = (CheckBox) dialogView.findViewById(R.id.TextView061);
		        
		        SFUIFonts.MEDIUM.apply(context, (TextView)dialogView.findViewById(R.id.title));
		        SFUIFonts.LIGHT.apply(context, cancel);
		        SFUIFonts.LIGHT.apply(context, apply);
		        SFUIFonts.LIGHT.apply(context, (TextView)dialogView.findViewById(R.id.TextView05));
		        SFUIFonts.LIGHT.apply(context, (TextView)dialogView.findViewById(R.id.TextView04));
		        SFUIFonts.LIGHT.apply(context, (TextView)dialogView.findViewById(R.id.TextView051));
		        SFUIFonts.LIGHT.apply(context, (TextView)dialogView.findViewById(R.id.TextView041));
		        
		        // Checking one box unchecks the other and unchecking one checks the other, so once
		        // either is set exactly one stays checked. The chain stops because setChecked with
		        // the state a box already has does not call its listener again: unchecking
		        // pingCheck checks fileLoad, whose listener then sets pingCheck to false, which it
		        // already is.
		        pingCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							fileLoad.setChecked(false);
						} else {
							fileLoad.setChecked(true);
						}		
					}
				});
		        
		        fileLoad.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							pingCheck.setChecked(false);
						} else {
							pingCheck.setChecked(true);
						}
					}
				});
		        
		        // Pre-checks the box for the stored type, and the listeners above clear the other
		        // one. If the stored value matches neither constant, both boxes start unchecked
		        // until the user picks one.
		        switch (sPref.getInt("preferences:service_type", 0)) {
		        	case Constants.PREFERENCES_VALUE_SERVICE_TYPE_PING_CHECK :
		        		pingCheck.setChecked(true);
		        		break;
		        	case Constants.PREFERENCES_VALUE_SERVICE_TYPE_FILE_LOAD :
		        		fileLoad.setChecked(true);
		        		break;
				}
				
				((RelativeLayout)dialogView.findViewById(R.id.make_service_type_ping_check)).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// A row tap only ever checks its box. Checking a box that is already
						// checked does nothing, so tapping the selected row keeps it selected.
						pingCheck.setChecked(true);
					}
				});
				
				((RelativeLayout)dialogView.findViewById(R.id.make_service_type_file_load)).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						fileLoad.setChecked(true);
					}
				});
		        
		        
		        apply.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Both categories are removed first, so the single add below leaves
						// exactly one on screen whichever one was showing before.
						preferenceScreen.removePreference(pingCheckMethodCategory);
						preferenceScreen.removePreference(fileLoadMethodCategory);
						// File load is stored only when its box is checked; any other state,
						// including both boxes unchecked, stores ping check.
						if (fileLoad.isChecked()) {
							sPref.edit().putInt("preferences:service_type", Constants.PREFERENCES_VALUE_SERVICE_TYPE_FILE_LOAD).commit();
							serviceType.setSummary(R.string.file_load);
							preferenceScreen.addPreference(fileLoadMethodCategory);
						} else {
							sPref.edit().putInt("preferences:service_type", Constants.PREFERENCES_VALUE_SERVICE_TYPE_PING_CHECK).commit();
							serviceType.setSummary(R.string.ping_check);
							preferenceScreen.addPreference(pingCheckMethodCategory);
						}
						// The summary and the categories are updated before the dialog closes, so
						// the screen already matches storage when it reappears.
						alert.dismiss();
					}
				});
				
				cancel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Nothing was written while the dialog was open, so closing it is enough
						// to discard the choice.
						alert.dismiss();
					}
				});
        												
				// The custom view supplies its own title and buttons, so the builder only wraps
				// it.
				builder.setView(dialogView);
				alert = builder.create();
				alert.show();
				
				// Returning false tells the preference framework that the click was not consumed
				// here.
				return false;
			}
		});
		
		retryInterval = findPreference("preference_retry_interval");
		retryInterval.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The retry interval dialog lists display strings and stores the int at the same
				// position in PREFERENCES_VALUES_DOWNLOAD_INTERVAL.
				final Context context = getActivity();				
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View dialogView =  inflater.inflate(R.layout.dialog_content_list, null);								
				TextView title = (TextView)dialogView.findViewById(R.id.title);	
				final Button cancel = (Button)dialogView.findViewById(R.id.cancel);
		        final Button apply = (Button)dialogView.findViewById(R.id.apply);
		        final ListView list = (ListView)dialogView.findViewById(R.id.listView1);
		        
		        SFUIFonts.MEDIUM.apply(context, title);
		        SFUIFonts.LIGHT.apply(context, cancel);
		        SFUIFonts.LIGHT.apply(context, apply);
				// Single choice mode makes the ListView itself hold the selected position, and
				// getView reads it from there.
				list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);				
				String[] retryIntervalEntries = context.getResources().getStringArray(R.array.retry_interval_entries);				
				list.setAdapter(new ArrayAdapter<String>(context, R.layout.ic_simple_single_choice, retryIntervalEntries) {

					@Override
					public View getView(final int position, View convertView, ViewGroup parent) {
						
						// Row views may be recycled, so on every call the radio button state and
						// the click listener are set again for the current position.
						View v = super.getView(position, convertView, parent);
						SFUIFonts.LIGHT.apply(context, (TextView)v.findViewById(android.R.id.text1));
						
						RadioButton radioButton = (RadioButton) v.findViewById(R.id.radioButton1);
						if (list.isItemChecked(position)) {
							radioButton.setChecked(true);
						} else {
							radioButton.setChecked(false);
						}
						
						// A tap commits the value at this position immediately, so storage already
						// holds the new choice before Apply is pressed. notifyDataSetChanged makes
						// the visible rows run getView again and redraw their radio buttons from
						// the list's checked position.
						OnClickListener onClickListener = new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								sPref.edit().putInt("preferences:download_interval", Constants.PREFERENCES_VALUES_DOWNLOAD_INTERVAL[position]).commit();
								notifyDataSetChanged();
								list.setItemChecked(position, true);		
							}
						};
						// Both the row and its radio button get the same listener, so a tap on
						// either one selects the row.
						v.setOnClickListener(onClickListener);
						radioButton.setOnClickListener(onClickListener);																	
						
						return v;
					}
				});
				// Finds the position of the stored interval, using 1000 when no value is stored,
				// and checks that row. Example: if the stored value equals the third array
				// element, the loop breaks with index 2. If nothing matches, no row is checked and
				// index ends equal to the array length.
				int index = 0;
				for (int value: Constants.PREFERENCES_VALUES_DOWNLOAD_INTERVAL) {
					if (value == sPref.getInt("preferences:download_interval", 1000)) {
						list.setItemChecked(index, true);	
						break;
					}
					index++;
				}				
				
				// Apply stores nothing new, because the taps already committed. It only finds the
				// stored value's position again and shows the entry at that position as the
				// summary.
				apply.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {											
						int index = 0;
						for (int value: Constants.PREFERENCES_VALUES_DOWNLOAD_INTERVAL) {
							if (value == sPref.getInt("preferences:download_interval", 1000)) {
								String[] intervalEntries = getResources().getStringArray(R.array.retry_interval_entries);
								retryInterval.setSummary(intervalEntries[index]);
								break;
							}
							index++;
						}					
						alert.dismiss();
					}
				});
				
				// value selected when the dialog was opened, restored on cancel
				final int indexCalculated = index;
				// Writes back the value found when the dialog opened, which undoes any taps, then
				// refreshes the summary the same way Apply does.
				cancel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						sPref.edit().putInt("preferences:download_interval", Constants.PREFERENCES_VALUES_DOWNLOAD_INTERVAL[indexCalculated]).commit();
						int index = 0;
						for (int value: Constants.PREFERENCES_VALUES_DOWNLOAD_INTERVAL) {
							if (value == sPref.getInt("preferences:download_interval", 1000)) {
								String[] intervalEntries = getResources().getStringArray(R.array.retry_interval_entries);
								retryInterval.setSummary(intervalEntries[index]);
								break;
							}
							index++;
						}						
						alert.dismiss();
					}
				});												
				
				// Assigning alert before show lets the Apply and Cancel listeners above dismiss
				// this dialog.
				builder.setView(dialogView);
				alert = builder.create();
				alert.show();
				
				return false;
			}
		});
		
		// The package size dialog follows the retry interval pattern on its own key, uses -2 as
		// the default when nothing is stored, and shows a comment line.
		packageSize = findPreference("preference_package_size");
		packageSize.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				final Context context = getActivity();				
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View dialogView =  inflater.inflate(R.layout.dialog_content_list, null);								
				TextView title = (TextView)dialogView.findViewById(R.id.title);
				TextView comment = (TextView)dialogView.findViewById(R.id.comment);
				Button cancel = (Button)dialogView.findViewById(R.id.cancel);
		        Button apply = (Button)dialogView.findViewById(R.id.apply);
		        ImageView icon = (ImageView)dialogView.findViewById(R.id.icon);
		        final ListView list = (ListView)dialogView.findViewById(R.id.listView1);
		        
		        SFUIFonts.MEDIUM.apply(context, title);
		        SFUIFonts.LIGHT.apply(context, cancel);
		        SFUIFonts.LIGHT.apply(context, apply);
		        SFUIFonts.LIGHT.apply(context, comment);
		        
		        // The shared list layout gets its title and icon here, while the retry interval
		        // dialog leaves them as the layout defines them.
		        title.setText(R.string.package_size);
		        
		        icon.setImageResource(R.drawable.logo_size);
		        
		        // Of the list dialogs, only this one makes the layout's comment view visible.
		        comment.setVisibility(View.VISIBLE);
				list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);				
				String[] packageSizesEntries = context.getResources().getStringArray(R.array.ping_package_sizes_entries);				
				list.setAdapter(new ArrayAdapter<String>(context, R.layout.ic_simple_single_choice, packageSizesEntries) {

					@Override
					public View getView(final int position, View convertView, ViewGroup parent) {
						
						View v = super.getView(position, convertView, parent);
						SFUIFonts.LIGHT.apply(context, (TextView)v.findViewById(android.R.id.text1));
						
						RadioButton radioButton = (RadioButton) v.findViewById(R.id.radioButton1);
						if (list.isItemChecked(position)) {
							radioButton.setChecked(true);
						} else {
							radioButton.setChecked(false);
						}
						
						OnClickListener onClickListener = new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Like the interval list, each tap commits the size at once, and
								// Cancel undoes it by writing back the value found at opening.
								sPref.edit().putInt("preferences:package_size", Constants.PREFERENCES_VALUES_PACKAGE_SIZE[position]).commit();
								notifyDataSetChanged();
								list.setItemChecked(position, true);		
							}
						};
						v.setOnClickListener(onClickListener);
						radioButton.setOnClickListener(onClickListener);																	
						
						return v;
					}
				});
				int index = 0;
				for (int value: Constants.PREFERENCES_VALUES_PACKAGE_SIZE) {
					// Same lookup as the interval list: the matching position checks its row and
					// becomes indexCalculated, and with no match no row is checked.
					if (value == sPref.getInt("preferences:package_size", -2)) {
						list.setItemChecked(index, true);	
						break;
					}
					index++;
				}				
				
				apply.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {											
						int index = 0;
						for (int value: Constants.PREFERENCES_VALUES_PACKAGE_SIZE) {
							if (value == sPref.getInt("preferences:package_size", -2)) {
								String[] packageSizesEntries = getResources().getStringArray(R.array.ping_package_sizes_entries);
								packageSize.setSummary(packageSizesEntries[index]);
								break;
							}
							index++;
						}					
						alert.dismiss();
					}
				});
				
				// value selected when the dialog was opened, restored on cancel
				final int indexCalculated = index;
				cancel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						sPref.edit().putInt("preferences:package_size", Constants.PREFERENCES_VALUES_PACKAGE_SIZE[indexCalculated]).commit();
						int index = 0;
						for (int value: Constants.PREFERENCES_VALUES_PACKAGE_SIZE) {
							if (value == sPref.getInt("preferences:package_size", -2)) {
								String[] packageSizesEntries = getResources().getStringArray(R.array.ping_package_sizes_entries);
								packageSize.setSummary(packageSizesEntries[index]);
								break;
							}
							index++;
						}						
						alert.dismiss();
					}
				});												
				
				builder.setView(dialogView);
				alert = builder.create();
				alert.show();								
				
				return false;
			}
		});
		
		// The host dialog edits one string key through a text field, and nothing is written until
		// Apply.
		host = findPreference("preference_host");
		host.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				final Context context = getActivity();				
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View dialogView =  inflater.inflate(R.layout.dialog_content_host_ch, null);								
				TextView editDialogTitle = (TextView)dialogView.findViewById(R.id.title);
		        TextView comment = (TextView)dialogView.findViewById(R.id.comment_host);
		        Button cancel = (Button)dialogView.findViewById(R.id.cancel);
		        Button apply = (Button)dialogView.findViewById(R.id.apply);
		        final EditText hostEdit = (EditText)dialogView.findViewById(R.id.host_edit);
		        
		        SFUIFonts.MEDIUM.apply(context, editDialogTitle);
		        SFUIFonts.LIGHT.apply(context, cancel);
		        SFUIFonts.LIGHT.apply(context, apply);
		        SFUIFonts.LIGHT.apply(context, comment);
		        SFUIFonts.LIGHT.apply(context, hostEdit);
		        
		        // Prefills the field with the stored host, or with the default string when none is
		        // stored.
		        hostEdit.setText(sPref.getString("preferences:host", "ya.ru"));		        
		        
		        apply.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The text is stored exactly as typed, so an empty field stores an empty
						// string. The summary is then read back from storage rather than from the
						// field.
						sPref.edit().putString("preferences:host", hostEdit.getText().toString()).commit();
						host.setSummary(sPref.getString("preferences:host", "ya.ru"));
						alert.dismiss();
					}
				});
		        
		        cancel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Cancel only closes the dialog, because the edit was never written.
						alert.dismiss();
					}
				});
		        
				builder.setView(dialogView);
				alert = builder.create();
				alert.show();
				
				return false;
			}
		});
		
		// The file size dialog follows the same list pattern on its own key, with 1 as the default
		// and no comment view shown.
		fileSize = findPreference("preference_file_size");
		fileSize.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				final Context context = getActivity();				
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View dialogView =  inflater.inflate(R.layout.dialog_content_list, null);								
				TextView title = (TextView)dialogView.findViewById(R.id.title);	
				Button cancel = (Button)dialogView.findViewById(R.id.cancel);
		        Button apply = (Button)dialogView.findViewById(R.id.apply);
		        ImageView icon = (ImageView)dialogView.findViewById(R.id.icon);
		        final ListView list = (ListView)dialogView.findViewById(R.id.listView1);
		        
		        SFUIFonts.MEDIUM.apply(context, title);
		        SFUIFonts.LIGHT.apply(context, cancel);
		        SFUIFonts.LIGHT.apply(context, apply);
		        
		        title.setText(R.string.file_size);
		        icon.setImageResource(R.drawable.logo_size);
		        
				list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);				
				String[] filesSizesEntries = context.getResources().getStringArray(R.array.files_sizes_entries);				
				list.setAdapter(new ArrayAdapter<String>(context, R.layout.ic_simple_single_choice, filesSizesEntries) {

					@Override
					public View getView(final int position, View convertView, ViewGroup parent) {
						
						View v = super.getView(position, convertView, parent);
						SFUIFonts.LIGHT.apply(context, (TextView)v.findViewById(android.R.id.text1));
						
						RadioButton radioButton = (RadioButton) v.findViewById(R.id.radioButton1);
						if (list.isItemChecked(position)) {
							radioButton.setChecked(true);
						} else {
							radioButton.setChecked(false);
						}
						
						OnClickListener onClickListener = new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// The tapped size is committed at once, and Apply later only turns
								// it into a summary.
								sPref.edit().putInt("preferences:file_size", Constants.PREFERENCES_VALUES_FILE_SIZE[position]).commit();
								notifyDataSetChanged();
								list.setItemChecked(position, true);		
							}
						};
						v.setOnClickListener(onClickListener);
						radioButton.setOnClickListener(onClickListener);																	
						
						return v;
					}
				});
				int index = 0;
				for (int value: Constants.PREFERENCES_VALUES_FILE_SIZE) {
					// The default of 1 must match the one used in Apply, Cancel and onResume, or
					// the summary could show a different row than the one checked here.
					if (value == sPref.getInt("preferences:file_size", 1)) {
						list.setItemChecked(index, true);	
						break;
					}
					index++;
				}				
				
				apply.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {											
						int index = 0;
						for (int value: Constants.PREFERENCES_VALUES_FILE_SIZE) {
							if (value == sPref.getInt("preferences:file_size", 1)) {
								String[] filesSizesEntries = getResources().getStringArray(R.array.files_sizes_entries);
								fileSize.setSummary(filesSizesEntries[index]);
								break;
							}
							index++;
						}					
						alert.dismiss();
					}
				});
				
				// value selected when the dialog was opened, restored on cancel
				final int indexCalculated = index;
				cancel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						sPref.edit().putInt("preferences:file_size", Constants.PREFERENCES_VALUES_FILE_SIZE[indexCalculated]).commit();
						int index = 0;
						for (int value: Constants.PREFERENCES_VALUES_FILE_SIZE) {
							if (value == sPref.getInt("preferences:file_size", 1)) {
								String[] filesSizesEntries = getResources().getStringArray(R.array.files_sizes_entries);
								fileSize.setSummary(filesSizesEntries[index]);
								break;
							}
							index++;
						}						
						alert.dismiss();
					}
				});												
				
				builder.setView(dialogView);
				alert = builder.create();
				alert.show();
				
				return false;
			}
		});
		
		// The download source dialog follows the same list pattern, but its values are strings, so
		// positions are matched with equals instead of ==.
		downloadSource = findPreference("preference_download_source");
		downloadSource.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				final Context context = getActivity();				
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View dialogView =  inflater.inflate(R.layout.dialog_content_list, null);								
				TextView title = (TextView)dialogView.findViewById(R.id.title);	
				Button cancel = (Button)dialogView.findViewById(R.id.cancel);
		        Button apply = (Button)dialogView.findViewById(R.id.apply);
		        ImageView icon = (ImageView)dialogView.findViewById(R.id.icon);
		        final ListView list = (ListView)dialogView.findViewById(R.id.listView1);
		        
		        SFUIFonts.MEDIUM.apply(context, title);
		        SFUIFonts.LIGHT.apply(context, cancel);
		        SFUIFonts.LIGHT.apply(context, apply);
		        
		        title.setText(R.string.download_source);
		        icon.setImageResource(R.drawable.logo_server);
		        
				list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);				
				String[] downloadSourceEntries = context.getResources().getStringArray(R.array.download_source_entries);				
				list.setAdapter(new ArrayAdapter<String>(context, R.layout.ic_simple_single_choice, downloadSourceEntries) {

					@Override
					public View getView(final int position, View convertView, ViewGroup parent) {
						
						View v = super.getView(position, convertView, parent);
						SFUIFonts.LIGHT.apply(context, (TextView)v.findViewById(android.R.id.text1));
						
						RadioButton radioButton = (RadioButton) v.findViewById(R.id.radioButton1);
						if (list.isItemChecked(position)) {
							radioButton.setChecked(true);
						} else {
							radioButton.setChecked(false);
						}
						
						OnClickListener onClickListener = new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Commits the string at the tapped position; Cancel restores the
								// string found when the dialog opened.
								sPref.edit().putString("preferences:download_source", Constants.PREFERENCES_VALUES_DOWNLOAD_SOURCE[position]).commit();
								notifyDataSetChanged();
								list.setItemChecked(position, true);		
							}
						};
						v.setOnClickListener(onClickListener);
						radioButton.setOnClickListener(onClickListener);																	
						
						return v;
					}
				});
				int index = 0;
				for (String value: Constants.PREFERENCES_VALUES_DOWNLOAD_SOURCE) {
					// Matching compares content, not reference, against the stored source or the
					// default string when none is stored.
					if (value.equals(sPref.getString("preferences:download_source", "https://static-files.example/HSPAP/"))) {
						list.setItemChecked(index, true);	
						break;
					}
					index++;
				}				
				
				apply.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {											
						int index = 0;
						for (String value: Constants.PREFERENCES_VALUES_DOWNLOAD_SOURCE) {
							if (value.equals(sPref.getString("preferences:download_source", "https://static-files.example/HSPAP/"))) {
								String[] downloadSourceEntries = getResources().getStringArray(R.array.download_source_entries);
								downloadSource.setSummary(downloadSourceEntries[index]);
								break;
							}
							index++;
						}					
						alert.dismiss();
					}
				});
				
				// value selected when the dialog was opened, restored on cancel
				final int indexCalculated = index;
				cancel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						sPref.edit().putString("preferences:download_source", Constants.PREFERENCES_VALUES_DOWNLOAD_SOURCE[indexCalculated]).commit();
						int index = 0;
						for (String value: Constants.PREFERENCES_VALUES_DOWNLOAD_SOURCE) {
							if (value.equals(sPref.getString("preferences:download_source", "https://static-files.example/HSPAP/"))) {
								String[] downloadSourceEntries = getResources().getStringArray(R.array.download_source_entries);
								downloadSource.setSummary(downloadSourceEntries[index]);
								break;
							}
							index++;
						}						
						alert.dismiss();
					}
				});												
				
				builder.setView(dialogView);
				alert = builder.create();
				alert.show();
				
				return false;
			}
		});
		
		// Both categories start on the screen from the XML, and the one not matching the stored
		// type is removed here. A stored value matching neither constant leaves both categories,
		// and the service type summary, as the XML sets them.
		switch (sPref.getInt("preferences:service_type", 0)) {
        	case Constants.PREFERENCES_VALUE_SERVICE_TYPE_PING_CHECK :
        		serviceType.setSummary(R.string.ping_check);
        		preferenceScreen.removePreference(fileLoadMethodCategory);
        		break;
        	case Constants.PREFERENCES_VALUE_SERVICE_TYPE_FILE_LOAD :
        		serviceType.setSummary(R.string.file_load);
        		preferenceScreen.removePreference(pingCheckMethodCategory);
        		break;
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs after onCreate and again each time the screen returns. It refreshes titles and
		// summaries only and does not touch the categories.
		setTitle(getString(R.string.settings));
		// Shows the stored service type as the summary; an unmatched value leaves the summary text
		// unchanged.
		switch (sPref.getInt("preferences:service_type", 0)) {
        	case Constants.PREFERENCES_VALUE_SERVICE_TYPE_PING_CHECK :
        		serviceType.setSummary(R.string.ping_check);
        		break;
        	case Constants.PREFERENCES_VALUE_SERVICE_TYPE_FILE_LOAD :
        		serviceType.setSummary(R.string.file_load);
        		break;
		}
		
		// Each loop below maps a stored value to its display string by shared position. When no
		// value matches, that summary keeps its previous text. Example: a stored interval equal to
		// the first array element gives index 0 and the first retry_interval_entries string.
		int index = 0;
		for (int value: Constants.PREFERENCES_VALUES_DOWNLOAD_INTERVAL) {
			if (value == sPref.getInt("preferences:download_interval", 1000)) {
				String[] intervalEntries = getResources().getStringArray(R.array.retry_interval_entries);
				retryInterval.setSummary(intervalEntries[index]);
				break;
			}
			index++;
		}
		
		// index is reset before each loop because one counter is reused for all four lookups.
		index = 0;
		for (int value: Constants.PREFERENCES_VALUES_PACKAGE_SIZE) {
			if (value == sPref.getInt("preferences:package_size", -2)) {
				String[] packageSizesEntries = getResources().getStringArray(R.array.ping_package_sizes_entries);
				packageSize.setSummary(packageSizesEntries[index]);
				break;
			}
			index++;
		}
		
		// The host has no lookup table, so the stored string itself becomes the summary.
		host.setSummary(sPref.getString("preferences:host", "ya.ru"));
		
		index = 0;
		for (int value: Constants.PREFERENCES_VALUES_FILE_SIZE) {
			if (value == sPref.getInt("preferences:file_size", 1)) {
				String[] filesSizesEntries = getResources().getStringArray(R.array.files_sizes_entries);
				fileSize.setSummary(filesSizesEntries[index]);
				break;
			}
			index++;
		}
		
		// Download source matching uses equals, because the values are strings, and the same
		// default string as the dialog.
		index = 0;
		for (String value: Constants.PREFERENCES_VALUES_DOWNLOAD_SOURCE) {
			if (value.equals(sPref.getString("preferences:download_source", "https://static-files.example/HSPAP/"))) {
				String[] downloadSourceEntries = getResources().getStringArray(R.array.download_source_entries);
				downloadSource.setSummary(downloadSourceEntries[index]);
				break;
			}
			index++;
		}
	}

}
