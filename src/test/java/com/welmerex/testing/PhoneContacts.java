package com.welmerex.testing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Intents.Insert;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's contacts store, which Robolectric lacks: people with their numbers, emails and postal addresses, read
 * through ContactsContract ("com.android.contacts": contacts, data/phones|emails|postals) and written through the
 * legacy "contacts" authority (people, people/N/phones|contact_methods, delete by name), one store for both.
 */
public class PhoneContacts extends ContentProvider {
    /** Rows {contact id, kind (name, phones, emails, postals), value, type}. */
    private static final List<String[]> rows = new ArrayList<>();
    private static int lastId;

    /** Registers an empty store under both authorities. */
    public static void register() {
        rows.clear();
        lastId = 0;
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(PhoneContacts.class, "contacts");
    }

    /** Saves a person as the contacts editor does from its insert intent's extras; returns the new contact id. */
    public static long save(Intent editor) {
        String id = String.valueOf(++lastId);
        rows.add(new String[] {id, "name", editor.getStringExtra(Insert.NAME), ""});
        put(id, "phones", editor.getStringExtra(Insert.PHONE), editor.getIntExtra(Insert.PHONE_TYPE, Phone.TYPE_MOBILE));
        put(id, "emails", editor.getStringExtra(Insert.EMAIL), editor.getIntExtra(Insert.EMAIL_TYPE, 1));
        put(id, "postals", editor.getStringExtra(Insert.POSTAL), editor.getIntExtra(Insert.POSTAL_TYPE, 1));
        return lastId;
    }

    private static void put(String id, String kind, String value, int type) {
        if (value != null) {
            rows.add(new String[] {id, kind, value, String.valueOf(type)});
        }
    }

    /** Each person as "name value...", in the order saved. */
    public static List<String> people() {
        List<String> out = new ArrayList<>();
        for (String[] p : rows) {
            if (p[1].equals("name")) {
                StringBuilder b = new StringBuilder(p[2]);
                for (String[] r : rows) {
                    if (r[0].equals(p[0]) && r != p) {
                        b.append(' ').append(r[2]);
                    }
                }
                out.add(b.toString());
            }
        }
        return out;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (path.get(0).equals("data")) {
            String id = args != null ? args[0] : selection.substring(selection.indexOf('=') + 1).trim();
            MatrixCursor c = new MatrixCursor(new String[] {Phone.CONTACT_ID, Phone.NUMBER, Phone.TYPE});
            for (String[] r : rows) {
                if (r[0].equals(id) && r[1].equals(path.get(1))) {
                    c.addRow(new Object[] {r[0], r[2], r[3]});
                }
            }
            return c;
        }
        MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.HAS_PHONE_NUMBER});
        for (String[] r : rows) {
            if (r[1].equals("name") && (path.size() == 1 || path.get(1).equals(r[0]))) {
                c.addRow(new Object[] {r[0], r[2], count(r[0], "phones")});
            }
        }
        return c;
    }

    private static int count(String id, String kind) {
        int n = 0;
        for (String[] r : rows) {
            n += r[0].equals(id) && r[1].equals(kind) ? 1 : 0;
        }
        return n;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        List<String> path = uri.getPathSegments();
        if (path.size() == 1) {
            rows.add(new String[] {String.valueOf(++lastId), "name", values.getAsString("name"), ""});
            return Uri.withAppendedPath(uri, String.valueOf(lastId));
        }
        boolean postal = Integer.valueOf(2).equals(values.getAsInteger("kind"));
        String kind = path.get(2).equals("phones") ? "phones" : postal ? "postals" : "emails";
        put(path.get(1), kind, values.getAsString(kind.equals("phones") ? "number" : "data"), values.getAsInteger("type"));
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        List<String> ids = new ArrayList<>();
        for (String[] r : rows) {
            if (r[1].equals("name") && r[2].equals(args[0])) {
                ids.add(r[0]);
            }
        }
        rows.removeIf(r -> ids.contains(r[0]));
        return ids.size();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
