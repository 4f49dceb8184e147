package com.welmerex.gaea.client.util.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

/**
 * Access to the device's contacts: the resolver and cursor it reads with, the intent that picks a
 * contact, and the list of all contacts.
 */
public abstract class ContactAccess {

	public abstract Cursor getCur();

	public abstract void setCur(Cursor cur);

	public abstract ContentResolver getCr();

	public abstract void setCr(ContentResolver cr);

	public abstract Intent getContactIntent();

	public abstract ContactList newContactList(Context context);
}
