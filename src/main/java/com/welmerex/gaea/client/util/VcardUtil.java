/*
 * Reads, adds and deletes phone contacts as flat PhoneVcards records that hold a name, two phone
 * numbers, three e-mails and a home address. On SDK level 5 or above, listing goes through
 * getTopVcards and ContactsContractAccess, and adding fires an insert intent from InsertVcard2.
 * Below that level, the legacy Contacts provider is queried or written through the content
 * resolver of the activity returned by AppActivityManager.getTopActivity. Legacy records are
 * joined by display name: phone rows create or fill records first, then e-mail and postal rows are
 * attached to records whose name matches. updateVcard reuses insertVcard, and deleteVcard removes
 * contacts by exact name.
 */
package com.welmerex.gaea.client.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.util.contact.ContactsContractAccess;
import com.welmerex.gaea.client.util.contact.ContactCustom;
import com.welmerex.gaea.client.util.contact.ContactList;

import java.util.ArrayList;

public class VcardUtil {
    /**
     * Flat holder filled field by field; any field not found in the provider stays null, and type_
     * is set only by getTopVcards.
     */
    public static class PhoneVcards{
        public String phone_;//家庭固话
        public String mobile_;//移动电话
        public String name_;//姓名
        public String homeEmail_;//家庭邮箱
        public String workEmail_;//工作邮箱
        public String otherEmail_;//其它邮箱
        /**
         * Legacy phone type of the last home or mobile number copied in by getTopVcards; it stays
         * 0 on every other path.
         */
        public int type_;
        /**
         * Home postal address as one string, filled only from rows whose type is 1 (legacy) or
         * home (ContactsContract).
         */
        public String homeAddress_;
    }
    
    /**
     * 获取全部联系人
     * @return
     */
    public static ArrayList<PhoneVcards> getVcards(Context c){
        // Build.VERSION.SDK holds the API level as a string; 5 and above selects the
        // ContactsContract path, and anything lower uses the legacy Contacts tables below.
        int sdk = new Integer(android.os.Build.VERSION.SDK).intValue();
        ArrayList<PhoneVcards> retArray = null;
        if(sdk >= 5){//android 2.0
            retArray = getTopVcards(c);
        }else{
            /**
             * 需要读取的手机数据
             */
            Activity context = AppActivityManager.getTopActivity();
            retArray = new ArrayList<PhoneVcards>();
            // This branch reads through the top activity's resolver; the Context argument is used
            // only on the other branch.
            ContentResolver cr = context.getContentResolver();
            
            // Phone rows come sorted by name, so all numbers of one person arrive together; each
            // row carries name, type and number in PHONE_INFO order.
            Cursor cursor = cr.query(
                    Contacts.Phones.CONTENT_URI,
                    PHONE_INFO, null, null,
                    Contacts.People.NAME+" ASC");
            
            int num = cursor.getCount();
            
            for(int index = 0; index < num; index++)
            {
                PhoneVcards phoneInfo = new PhoneVcards();
                
                // Rows are read by position, and getString indexes 0, 1 and 2 follow the
                // PHONE_INFO column order.
                cursor.moveToPosition(index);
                String name = cursor.getString(0);
                phoneInfo.name_ = name;
                // A type that does not parse becomes 0 and falls to the default case, which leaves
                // both numbers null for that row.
                int type = Utils.parseToInt(cursor.getString(1), 0);
                String number = cursor.getString(2);
                
                boolean isAdd = true;
                
                switch(type)
                {
                case 1:
                    phoneInfo.phone_= number;
                    break;
                case 2:
                    phoneInfo.mobile_ = number;
                    break;
                default:
                    break;
                }
                
                // The first row is added directly; the loop below then finds it by its own name
                // and clears isAdd, so it is not added a second time.
                if(index == 0)
                {
                    retArray.add(phoneInfo);
                }
                
                for(int j=0; j<retArray.size(); j++)
                {
                    PhoneVcards retInfo = retArray.get(j);
                    String retName = retArray.get(j).name_;
                    
                    // Names are matched with two nulls counting as equal. Example: rows (Ann, 1,
                    // 111) then (Ann, 2, 222). The first row creates Ann with phone_ 111. The
                    // second matches Ann and copies 222 into her mobile_, so one record ends up
                    // holding both numbers.
                    if(name == null ? retName == null : name.equals(retName))
                    {
                        isAdd = false;
                        
                        switch(type)
                        {
                        case 1:
                            retInfo.phone_ = phoneInfo.phone_;
                            break;
                        case 2:
                            retInfo.mobile_ = phoneInfo.mobile_;
                            break;
                        default:
                            break;
                        }
                    }
                    else
                    {
                        isAdd = true;
                    }
                }
                
                if(isAdd)
                {
                    retArray.add(phoneInfo);
                }
            }
            // Each cursor is closed before the variable is reused for the next query.
            if(cursor!=null){
                cursor.close();
                cursor = null;
            }
            
            // Second pass: only e-mail contact methods, selected by passing Contacts.KIND_EMAIL as
            // the KIND argument.
            cursor = cr.query(
                    Contacts.ContactMethods.CONTENT_URI,
                    EMAIL_INFO, Contacts.ContactMethods.KIND + "=?", new String[] { String.valueOf(Contacts.KIND_EMAIL) },
                    Contacts.People.NAME + " ASC");
            
            num = cursor.getCount();
            // size is fixed after the phone pass, and the e-mail and address passes only attach
            // data to existing records without adding any, so a person with no phone row gets no
            // record.
            int size = retArray.size();
            
            for(int index = 0; index < num; index++)
            {
                cursor.moveToPosition(index);
                String name = cursor.getString(0);
                int type = Utils.parseToInt(cursor.getString(1), 0);
                String email = cursor.getString(2);
                
                for(int j=0; j< size; j++)
                {
                    PhoneVcards phoneInfo = retArray.get(j);
                    String phoneName = retArray.get(j).name_;
                    
                    // Unlike the phone pass, a null name never matches here. Every record with
                    // that name gets the e-mail, and a later row of the same type overwrites an
                    // earlier one.
                    if(name != null && name.equals(phoneName))
                    {
                        switch(type)
                        {
                        case 1:
                            phoneInfo.homeEmail_ = email;
                            break;
                        case 2:
                            phoneInfo.workEmail_ = email;
                            break;
                        case 3:
                            phoneInfo.otherEmail_ = email;
                            break;
                        default:
                            break;
                        }
                    }
                }
            }
            if(cursor!=null){
                cursor.close();
                cursor = null;
            }
            
            // Third pass reads all contact methods with no selection and filters on the kind
            // column itself.
            cursor = cr.query(
                    Contacts.ContactMethods.CONTENT_URI,
                    ADRESS_INFO, null, null,
                    Contacts.People.NAME + " ASC");
            
            num = cursor.getCount();
            for(int index = 0; index < num; index++)
            {
                cursor.moveToPosition(index);
                String name = cursor.getString(0);
                int type = Utils.parseToInt(cursor.getString(1), 0);
                String adress = cursor.getString(2);
                int kind = Utils.parseToInt(cursor.getString(3), 0);
                
                // Rows whose kind column is not 2 are skipped; of the remaining rows, only type 1
                // fills homeAddress_.
                if(kind != 2)
                {
                    continue;
                }
                
                for(int j=0; j< size; j++)
                {
                    PhoneVcards phoneInfo = retArray.get(j);
                    String phoneName = retArray.get(j).name_;
                    
                    if(name != null && name.equals(phoneName))
                    {
                        switch(type)
                        {
                        case 1:
                            phoneInfo.homeAddress_ = adress;
                            break;
                        default:
                            break;
                        }
                    }
                }
            }
            
            if(cursor!=null){
                cursor.close();
                cursor = null;
            }
        }
        // The list is empty when the provider returns no phone rows.
        return retArray;
    }
    
    /**
     * 获取单个联系人信息
     * @param name 姓名
     * @return
     */
    public static PhoneVcards getVcard(String name){
        /**
         * 需要读取的手机数据
         */
        PhoneVcards phoneInfo = new PhoneVcards();
        
        // Always returns a new record. If no phone row has exactly this name, name_ stays null,
        // while e-mails stored under that name can still be filled in.
        Activity context = AppActivityManager.getTopActivity();
        ContentResolver cr = context.getContentResolver();
        
        Cursor cursor = cr.query(
                Contacts.Phones.CONTENT_URI,
                PHONE_INFO, null, null,
                Contacts.People.NAME + " ASC");
        
        int num = cursor.getCount();
        
        for(int index = 0; index < num; index++)
        {
            cursor.moveToPosition(index);
            String namec = cursor.getString(0);
            
            // The name is compared with name.equals, so the argument must not be null; when
            // several rows share a type, the last number read is kept.
            if(name.equals(namec))
            {
                phoneInfo.name_ = name;
                int type = Utils.parseToInt(cursor.getString(1), 0);
                String number = cursor.getString(2);
                
                switch(type)
                {
                case 1:
                    phoneInfo.phone_= number;
                    break;
                case 2:
                    phoneInfo.mobile_ = number;
                    break;
                default:
                    break;
                }
            }
        }
        
        // The cursor is closed before reuse, and e-mail rows are then filtered by kind as in
        // getVcards. No postal address is read here, unlike in getVcards.
        cursor.close();
        cursor = cr.query(
                Contacts.ContactMethods.CONTENT_URI,
                EMAIL_INFO, Contacts.ContactMethods.KIND + "=?", new String[] { String.valueOf(Contacts.KIND_EMAIL) },
                Contacts.People.NAME + " ASC");
        
        num = cursor.getCount();
        
        for(int index = 0; index < num; index++)
        {
            cursor.moveToPosition(index);
            String namee = cursor.getString(0);
            
            if(name != null && name.equals(namee))
            {
                int type = Utils.parseToInt(cursor.getString(1), 0);
                String email = cursor.getString(2);
                
                switch(type)
                {
                case 1:
                    phoneInfo.homeEmail_ = email;
                    break;
                case 2:
                    phoneInfo.workEmail_ = email;
                    break;
                case 3:
                    phoneInfo.otherEmail_ = email;
                    break;
                default:
                    break;
                }
            }
        }
        
        cursor.close();
        return phoneInfo;
    }
    
    /**
     * 添加联系人
     * @param info 参数信息
     * @return true：添加成功，false：添加失败
     */
    public static boolean insertVcard(PhoneVcards info){
        // A record without a name is rejected before anything is written.
        if(info == null || info.name_ == null){
            Log.e("VcardUtil: insertVcard  error");
            return false;
        }
        
        boolean isInsert = false;
        // On SDK 5 or above the work is handed to InsertVcard2, and any exception it throws is
        // caught and reported as false.
        if(new Integer(android.os.Build.VERSION.SDK).intValue() >= 5){//android 2.0
            try {
                isInsert = InsertVcard2(info);
            }   
            catch (Exception e)
            {
                return isInsert;
            }
        }else{
            Activity context = AppActivityManager.getTopActivity();
            ContentResolver cr = context.getContentResolver();
            
            ContentValues values = new ContentValues();
            values.put(Contacts.People.NAME, info.name_);
            // The new person is created starred in the My Contacts group; a null URI means nothing
            // was created, and false is returned.
            values.put(Contacts.People.STARRED, 1);

            Uri uri = Contacts.People.createPersonInMyContactsGroup(cr, values);
            
            if(uri != null){
                
                Uri phone;
                
                // Each non-blank field becomes its own child row under the new person's URI.
                // values is cleared first so the name and starred entries are not carried into the
                // child rows. Fields that are null or contain only whitespace are skipped.
                if(info.phone_ != null && !info.phone_.trim().equals("")){
                    phone = Uri.withAppendedPath(uri, Contacts.People.Phones.CONTENT_DIRECTORY);
                    values.clear();
                    values.put(Contacts.People.Phones.TYPE,
                            Contacts.People.Phones.TYPE_HOME);
                    values.put(Contacts.People.Phones.NUMBER, info.phone_);
                    cr.insert(phone, values);
                }
                
                if(info.mobile_ != null && !info.mobile_.trim().equals("")){
                    phone = Uri.withAppendedPath(uri, Contacts.People.Phones.CONTENT_DIRECTORY);
                    values.clear();
                    values.put(Contacts.People.Phones.TYPE,
                            Contacts.People.Phones.TYPE_MOBILE);
                    values.put(Contacts.People.Phones.NUMBER, info.mobile_);
                    cr.insert(phone, values);
                }
                
                if(info.homeEmail_ != null && !info.homeEmail_.trim().equals("")){
                    // E-mails and the address go to the contact-methods directory, where they are
                    // told apart by KIND (e-mail or postal) and TYPE.
                    phone = Uri.withAppendedPath(uri, Contacts.People.ContactMethods.CONTENT_DIRECTORY);
                    values.clear();
                    values.put(Contacts.People.ContactMethods.KIND, Contacts.KIND_EMAIL);
                    values.put(Contacts.People.ContactMethods.TYPE, Contacts.People.ContactMethods.TYPE_HOME);
                    values.put(Contacts.People.ContactMethods.DATA, info.homeEmail_);
                    cr.insert(phone, values);
                }
                
                if(info.workEmail_ != null && !info.workEmail_.trim().equals("")){
                    phone = Uri.withAppendedPath(uri, Contacts.People.ContactMethods.CONTENT_DIRECTORY);
                    values.clear();
                    values.put(Contacts.People.ContactMethods.KIND, Contacts.KIND_EMAIL);
                    values.put(Contacts.People.ContactMethods.TYPE, Contacts.People.ContactMethods.TYPE_WORK);
                    values.put(Contacts.People.ContactMethods.DATA, info.workEmail_);
                    cr.insert(phone, values);
                }
                
                if(info.otherEmail_ != null && !info.otherEmail_.trim().equals("")){
                    phone = Uri.withAppendedPath(uri, Contacts.People.ContactMethods.CONTENT_DIRECTORY);
                    values.clear();
                    values.put(Contacts.People.ContactMethods.KIND, Contacts.KIND_EMAIL);
                    values.put(Contacts.People.ContactMethods.TYPE, Contacts.People.ContactMethods.TYPE_OTHER);
                    values.put(Contacts.People.ContactMethods.DATA, info.otherEmail_);
                    cr.insert(phone, values);
                }
                
                if(info.homeAddress_ != null && !info.homeAddress_.trim().equals("")){
                    phone = Uri.withAppendedPath(uri, Contacts.People.ContactMethods.CONTENT_DIRECTORY);
                    values.clear();
                    values.put(Contacts.People.ContactMethods.KIND, Contacts.KIND_POSTAL);
                    values.put(Contacts.People.ContactMethods.TYPE, Contacts.People.ContactMethods.TYPE_HOME);
                    values.put(Contacts.People.ContactMethods.DATA, info.homeAddress_);
                    cr.insert(phone, values);
                }
                // Returns true as soon as the person URI is non-null, whatever the child inserts
                // return.
                isInsert = true;
            }
        }
        return isInsert;
    }
    
    /**
     * Adds a contact by launching the system insert screen with the record's fields as intent
     * extras, rather than writing to the provider. Only the name, home phone, home address and
     * home e-mail are passed; mobile_, workEmail_ and otherEmail_ are not put on the intent.
     */
    public static boolean InsertVcard2(PhoneVcards info){
        
        if(info == null || info.name_ == null){
            Log.e("VcardUtil: insertVcard  error");
            return false;
        }
        
        Uri cUri = Uri.parse("content://contacts/people");
        
        //添加联系人
        Intent intent = new Intent(Intent.ACTION_INSERT, cUri);
        intent.putExtra("name", info.name_);

        //添加固定电话
        if(info.phone_ != null && !info.phone_.trim().equals("")){
            intent.putExtra("phone_type", ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
            intent.putExtra("phone", info.phone_);
        }
        
        //添加家庭地址
        if(info.homeAddress_ != null && !info.homeAddress_.trim().equals("")){
            intent.putExtra("postal_type", ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME);
            intent.putExtra("postal", info.homeAddress_);
        }
        
        //添加家庭邮箱
        if(info.homeEmail_ != null && !info.homeEmail_.trim().equals("")){
            intent.putExtra("email_type", ContactsContract.CommonDataKinds.Email.TYPE_HOME);
            intent.putExtra("email", info.homeEmail_);
        }
        
        Activity act = AppActivityManager.getTopActivity();
        // A negative request code means no result comes back to the activity, so true means the
        // screen was started, not that a contact was saved.
        act.startActivityForResult(intent,-1);
        return true;
    }
    
    /**
     * Converts each ContactCustom from ContactsContractAccess into a PhoneVcards. Type strings are
     * parsed with Integer.parseInt, so a non-numeric type throws NumberFormatException out of this
     * method. Within each list, a later entry of the same type overwrites an earlier one.
     */
    public static ArrayList<PhoneVcards> getTopVcards(Context c){
        ArrayList<PhoneVcards> retArray = new ArrayList<PhoneVcards>();
        ContactsContractAccess access = new ContactsContractAccess();
        ContactList cl = access.newContactList(c);
        
        ArrayList<ContactCustom> al = new ArrayList<ContactCustom>();
        // The empty list made above is replaced by the result, and a null result yields an empty
        // return list.
        al = cl.getContacts();
        if(al != null)
        {
            for(int i = 0;i<al.size();i++)
            {
                PhoneVcards vcard = new PhoneVcards();
                ContactCustom contactCust = al.get(i);
                vcard.name_ = contactCust.getDisplayName();
   
                if(contactCust.getPhone()!=null){
                    for(int pi = 0;pi<contactCust.getPhone().size();pi++){
                        int type = Integer.parseInt(contactCust.getPhone().get(pi).getType());
                        switch(type)
                        {
                            case Phone.TYPE_HOME:
                                vcard.phone_ = contactCust.getPhone().get(pi).getNumber();
                                // type_ records the legacy phone type of whichever home or mobile
                                // number came last.
                                vcard.type_ = Contacts.People.Phones.TYPE_HOME;
                                break;
                            case Phone.TYPE_MOBILE:
                                vcard.mobile_ = contactCust.getPhone().get(pi).getNumber();
                                vcard.type_ = Contacts.People.Phones.TYPE_MOBILE;
                                break;
                            default:
                                break;
                        }
                    }
                }

                if(contactCust.getEmail()!=null){
                    for(int pi = 0;pi<contactCust.getEmail().size();pi++){
                        int type = Integer.parseInt(contactCust.getEmail().get(pi).getType());
                        switch(type)
                        {
                        case Email.TYPE_HOME:
                            vcard.homeEmail_= contactCust.getEmail().get(pi).getAddress();
                            break;
                        case Email.TYPE_WORK:
                            vcard.workEmail_ = contactCust.getEmail().get(pi).getAddress();
                            break;
                        case Email.TYPE_OTHER:
                            vcard.otherEmail_ = contactCust.getEmail().get(pi).getAddress();
                            break;
                        default:
                            break;
                        }
                    }
                }
                
                if(contactCust.getStructPost()!=null){
                    for(int pi = 0;pi<contactCust.getStructPost().size();pi++){
                        int type = Integer.parseInt(contactCust.getStructPost().get(pi).getType());
                        switch(type)
                        {
                        case StructuredPostal.TYPE_HOME:
                            vcard.homeAddress_ = contactCust.getStructPost().get(pi).getAddress();
                            break;
                        default:
                            break;
                        }
                    }
                }
                // Every contact is added, even one with no phone, e-mail or address.
                retArray.add(vcard);
            }
        }
        return retArray;
    }
    
    /**
     * 删除联系人
     * @param name 姓名
     * @return true：删除成功，false：删除失败
     */
    public static boolean deleteVcard(String name){
        Activity context = AppActivityManager.getTopActivity();
        ContentResolver cr = context.getContentResolver();
        
        if(name != null){
            // Deletes every legacy person row whose name equals the argument exactly. delete
            // returns the number of rows removed, so a name with no match still returns true.
            int id = cr.delete(Contacts.People.CONTENT_URI, Contacts.People.NAME +"=?", new String[]{name});
            if(id < 0)
                return false;
        }else
            return false;
        return true;
    }
    
    
    /**
     * 更新联系人信息
     * @param info 参数信息
     * @return true：更新成功，false：更新失败
     */
    public static boolean updateVcard(PhoneVcards info){
        if(info == null || info.name_ == null){
            Log.e("VcardUtil: updateVcard  error");
            return false;
        }
        
        // An update is carried out as a new insert through insertVcard; no existing contact is
        // deleted or changed here, and the result is whatever insertVcard returns.
        if(insertVcard(info)){
            Log.e("VcardUtil: updateVcard  success");
            return true;
        }else
            Log.e("VcardUtil: updateVcard  error");
            
        return false;
    }
    
    /**
     * Column order matters: getVcards and getVcard read these columns by index 0, 1 and 2 as name,
     * type and number.
     */
    private static final String[] PHONE_INFO = new String[] {
        Contacts.People.Phones.NAME,
        Contacts.People.Phones.TYPE,
        Contacts.People.Phones.NUMBER,
        };
    
    /**
     * Read by index as name, type and the e-mail address held in the DATA column.
     */
    private static final String[] EMAIL_INFO = new String[] {
        Contacts.People.ContactMethods.NAME,
        Contacts.People.ContactMethods.TYPE, 
        Contacts.People.ContactMethods.DATA, 
        };
    
    /**
     * Same columns as EMAIL_INFO plus the kind at index 3, which getVcards uses to pick out postal
     * rows itself because that query has no selection.
     */
    private static final String[] ADRESS_INFO = new String[] {
        Contacts.People.ContactMethods.NAME,
        Contacts.People.ContactMethods.TYPE, 
        Contacts.People.ContactMethods.DATA, 
        Contacts.People.ContactMethods.KIND,    //KIND_EMAIL, KIND_POSTAL
        };
}
