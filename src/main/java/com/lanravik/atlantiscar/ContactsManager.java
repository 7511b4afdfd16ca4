/*
 * Wraps the contacts provider for an activity. selectContact opens the system contact picker, and
 * the host activity must pass its onActivityResult arguments here together with an onSelectedEmail
 * callback. For the picked contact, the callback receives the first phone number, a "/" and the
 * display name. getContactDisplayNameByNumber maps a phone number back to a contact name.
 */
package com.lanravik.atlantiscar;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactsManager  {

    /**
     * Request code that ties the picker result to this class. Results with other codes are ignored
     * and no callback is made.
     */
    private final int CONTACT_PICKER_RESULT = 0x0382;
    public interface onSelectedEmail {
        void onSuccess(String email);
        void onFailure();
    }

    private Activity activity;

    public ContactsManager(Activity _activity) {
        this.activity = _activity;
    }

    public void  selectContact() {
        Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        activity.startActivityForResult(pickContactIntent , CONTACT_PICKER_RESULT);
    }

    public String getContactDisplayNameByNumber(String number) {
        Uri phoneNameUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        // The number itself is returned when no contact matches or the query yields no cursor.
        String name = number;
        ContentResolver contentResolver = activity.getContentResolver();
        Cursor nameCursor = contentResolver.query(phoneNameUri, new String[] { ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
        try {
            if (nameCursor != null) {
                if (nameCursor.getCount() > 0) {
                    // Moves from before the first row onto the first match, and only that match's
                    // name is used.
                    nameCursor.moveToNext();
                    name = nameCursor.getString(nameCursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                }

            }
        } finally {
            if (nameCursor != null) {
                nameCursor.close();
            }
        }
        return name;
    }

    public void onActivityResult(int reqCode, int resultCode, Intent data, onSelectedEmail onSelectedEmailHandler) {
        if (reqCode == CONTACT_PICKER_RESULT) {
            if (resultCode == Activity.RESULT_OK) {
                Cursor cursor = null;
                Cursor cur1 = null;
                String email1 = "";
                try {
                    Uri result = data.getData();

                    // The last path segment of the picked contact URI is the contact id used in
                    // both queries.
                    String id = result.getLastPathSegment();
                    String[] projectionPhones = { ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Contacts.DISPLAY_NAME };
                    cursor = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[] { id }, null);
                    int emailIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

                    cur1 = activity.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.CommonDataKinds.Organization.CONTACT_ID + "=?", new String[]{id}, null);

                    int name = cur1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    if (cursor.moveToFirst()) {
                        email1 = cursor.getString(emailIdx);
                    }
                    if (cur1.moveToFirst()) {
                        // Without a phone row email1 starts empty, so a contact with display name
                        // D gives "/D", which still counts as success.
                        email1 += "/" + cur1.getString(name);
                    }

                } catch (Exception e) {
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (cur1 != null) {
                        cur1.close();
                    }

                    if (email1.length() == 0) {
                        onSelectedEmailHandler.onFailure();
                    } else {
                        onSelectedEmailHandler.onSuccess(email1);
                    }
                }

            } else {
                // A cancelled or failed pick also reports onFailure.
                onSelectedEmailHandler.onFailure();
            }
        }
    }

}
