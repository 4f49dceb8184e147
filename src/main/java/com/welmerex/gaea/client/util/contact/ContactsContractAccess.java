package com.welmerex.gaea.client.util.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

/**
 * Reads the device contacts through ContactsContract, looked up by reflection, so this class loads
 * even where that provider class is absent. Each lookup failure yields null rather than an empty
 * result.
 */
public class ContactsContractAccess extends ContactAccess {

    private ContentResolver cr;
    private Cursor          cur;

    @Override
    public Cursor getCur() {
        return cur;
    }

    @Override
    public void setCur(Cursor cur) {
        this.cur = cur;
    }

    @Override
    public ContentResolver getCr() {
        return cr;
    }

    @Override
    public void setCr(ContentResolver cr) {
        this.cr = cr;
    }

    @Override
    public Intent getContactIntent(){
        Intent intent =null;
        try {
            // Any reflection failure is swallowed and leaves intent null, so callers must check
            // for null.
            Class<?> c=Class.forName( "android.provider.ContactsContract$Contacts");
            Uri uri=(Uri) c.getField("CONTENT_URI").get(null);            
            
            // 选择系统的调取通讯录
            intent = new Intent(Intent.ACTION_PICK, uri);
        } catch (Exception e) {

        }    
        return intent;
    }
    
    @Override
    public ContactList newContactList(Context context) {

        Uri uri;
        String id;
        String disname;
        String haspnum;

        try {

            Class<?> c = Class.forName("android.provider.ContactsContract$Contacts");
            uri = (Uri) c.getField("CONTENT_URI").get(null);
            id = (String) c.getField("_ID").get(null);
            disname = (String) c.getField("DISPLAY_NAME").get(null);
            haspnum = (String) c.getField("HAS_PHONE_NUMBER").get(null);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        ContactList ctlist = new ContactList();

        // A resolver set earlier through setCr is reused. The get* helpers below use cr directly,
        // so it must be set before they are called alone.
        if (cr == null) {
            cr = context.getContentResolver();
        }
        // The cursor is stored in the field rather than a local, is not closed here, and stays
        // reachable through getCur.
        cur = cr.query(uri, null, null, null, null);
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                ContactCustom c = new ContactCustom();
                String id_ = cur.getString(cur.getColumnIndex(id));

                c.setId(id_);
                c.setDisplayName(cur.getString(cur.getColumnIndex(disname)));
                // HAS_PHONE_NUMBER is read as text and parsed. Only a value above zero triggers
                // the phone query, so contacts without numbers never get setPhone called. Emails
                // and postal addresses are always queried.
                if (Integer.parseInt(cur.getString(cur.getColumnIndex(haspnum))) > 0) {
                    c.setPhone(getPhoneNumbers(id_));
                }
                c.setEmail(getEmailAddresses(id_));
                c.setStructPost(getStructurePost(id_));

                ctlist.addContact(c);
            }
        }

        return ctlist;

    }

	/**
	 * Returns null if reflection fails and an empty list if the contact has no phone rows.
	 */
	public ArrayList<ContactPhone> getPhoneNumbers(String id) {

        Uri uri;
        String ord;
        String num;
        String type;
        try {
            Class<?> c = Class.forName("android.provider.ContactsContract$CommonDataKinds$Phone");
            uri = (Uri) c.getField("CONTENT_URI").get(null);
            ord = (String) c.getField("CONTACT_ID").get(null);
            num = (String) c.getField("NUMBER").get(null);
            type = (String) c.getField("TYPE").get(null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        
        ArrayList<ContactPhone> phones = new ArrayList<ContactPhone>();

        // The id is bound through the "?" placeholder rather than joined into the selection text.
        Cursor pCur = cr.query(uri, null, ord + " = ?", new String[] { id }, null);
        while (pCur.moveToNext()) {

            ContactPhone pl = new ContactPhone(pCur.getString(pCur.getColumnIndex(num)),
                    pCur.getString(pCur.getColumnIndex(type)));
            
            phones.add(pl);
        }
        pCur.close();

        return phones;

    }

    public ArrayList<ContactEmail> getEmailAddresses(String id) {

        Uri uri;
        String ord;
        String mail;
        String type;
        try {
            Class<?> c = Class.forName("android.provider.ContactsContract$CommonDataKinds$Email");
            uri = (Uri) c.getField("CONTENT_URI").get(null);
            ord = (String) c.getField("CONTACT_ID").get(null);
            // The generic DATA column holds the address itself for email rows.
            mail = (String) c.getField("DATA").get(null);
            type = (String) c.getField("TYPE").get(null);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        ArrayList<ContactEmail> emails = new ArrayList<ContactEmail>();

        Cursor emailCur = cr.query(uri, null, ord + " = ?", new String[] { id }, null);
        while (emailCur.moveToNext()) {
            ContactEmail e = new ContactEmail(emailCur.getString(emailCur.getColumnIndex(mail)),
                    emailCur.getString(emailCur.getColumnIndex(type)));
            emails.add(e);
        }
        emailCur.close();
        return emails;

    }

    /**
     * Collects postal addresses from the DATA column with their TYPE, one entry per row. Each row
     * is also logged.
     */
    public ArrayList<ContactStructurePostal> getStructurePost(String id) {

        Uri uri;
        String ord;
        String addr;
        String type;
        try {
            Class<?> c = Class.forName("android.provider.ContactsContract$CommonDataKinds$StructuredPostal");
            uri = (Uri) c.getField("CONTENT_URI").get(null);
            ord = (String) c.getField("CONTACT_ID").get(null);
            addr = (String) c.getField("DATA").get(null);
            type = (String) c.getField("TYPE").get(null);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        ArrayList<ContactStructurePostal> structpost = new ArrayList<ContactStructurePostal>();

        Cursor addrCur = cr.query(uri, null, ord + " = ?", new String[] { id }, null);
        while (addrCur.moveToNext()) {
            ContactStructurePostal e = new ContactStructurePostal(addrCur.getString(addrCur.getColumnIndex(addr)),
                    addrCur.getString(addrCur.getColumnIndex(type)));

            structpost.add(e);

            String ema = addrCur.getString(addrCur.getColumnIndex(addr));
            String emat = addrCur.getString(addrCur.getColumnIndex(type));
            Log.e("Gaea_", "ema_______________" + ema);
            Log.e("Gaea_", "emat______________" + emat);

        }
        addrCur.close();
        return structpost;
    }

}
