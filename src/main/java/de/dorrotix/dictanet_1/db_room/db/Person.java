/*
 * Holds one contact record: name, mail, password, pid, pic string, type and position, three int
 * bit-flag fields and several boolean flags. Rights are bit values from Right; contactGrant ORs
 * them into flg_comm, while hasComm and isCommActive test them in flg_comm and flg_comm_cur.
 * getGeneralEncPwd resolves an empty password, optionally through the dummy person from
 * PersonRepo, and PendingData calls it with override false. Static getDisplayName maps three
 * reserved contact names from string resources to their display forms.
 */
package de.dorrotix.dictanet_1.db_room.db;

import android.content.Context;
import android.content.res.Resources;

import de.dorrotix.dictanet_1.R;
import de.dorrotix.dictanet_1.db_room.repo.PersonRepo;
import de.dorrotix.dictanet_1.utils.WFFile.Params;

public class Person {
	private int		id;
	private String 	name;
	private String 	mail;
	private String 	pass;
	private String 	pid;
	private String 	pic;
	private int 	type;
	private int 	pos;
	private int 	flg_comm;
	private int 	flg_comm_cur;
	private int 	flg_comm_last;
	private boolean flg_ose;
	private String 	flg_ose_lang;
	private boolean flg_fav;
	private boolean flg_pinned;
	private boolean	flg_quality;


	/**
	 * Stores every argument unchanged; id is left at 0 until setId.
	 */
	public Person(String name, String mail, String pass, String pic, String pid, int type, int pos,
				  int flg_comm, int flg_comm_cur, int flg_comm_last, boolean flg_ose, String flg_olang,
				  boolean flg_fav, boolean flg_pinned, boolean flg_quality){
		this.name 			= name;
		this.mail 			= mail;
		this.pass 			= pass;
		this.pid 			= pid;
		this.pic 			= pic;
		this.type 			= type;
		this.pos 			= pos;
		this.flg_comm    	= flg_comm;
		this.flg_comm_cur 	= flg_comm_cur;
		this.flg_comm_last 	= flg_comm_last;
		this.flg_ose 		= flg_ose;
		this.flg_ose_lang 	= flg_olang;
		this.flg_fav 		= flg_fav;
		this.flg_pinned 	= flg_pinned;
		this.flg_quality	= flg_quality;
	}


	/**
	 * Minimal form: empty mail, pass and pid, all three int flags at 0, every boolean false, and
	 * flg_ose_lang set to "de-DE".
	 */
	public Person(String name, String pic, int type){
		this.name 			= name;
		this.mail 			= "";
		this.pass 			= "";
		this.pid 			= "";
		this.pic 			= pic;
		this.type 			= type;
		this.pos 			= 0;
		this.flg_comm    	= 0;
		this.flg_comm_cur 	= 0;
		this.flg_comm_last 	= 0;
		this.flg_ose 		= false;
		this.flg_ose_lang 	= "de-DE";
		this.flg_fav 		= false;
		this.flg_pinned 	= false;
		this.flg_quality 	= false;
	}




	public int getId() {
		return id;
	}


	public void setId(int id) {
		this.id = id;
	}


	public String getName(){
		return name;
	}


	public Person setName(String name){
		this.name = name;
		return this;
	}


	public String getMail(){
		return mail;
	}


	public Person setMail(String mail){
		this.mail = mail;
		return this;
	}


	public String getPass(){
		return pass;
	}


	public Person setPass(String pass){
		this.pass = pass;
		return this;
	}


	public String getPic(){
		return pic;
	}


	public Person setPic(String pic){
		this.pic = pic;
		return this;
	}


	public String getPid(){
		return pid;
	}


	public Person setPid(String pid){
		this.pid = pid;
		return this;
	}


	public int getType(){
		return type;
	}


	public Person setType(int type){
		this.type = type;
		return this;
	}


	public int getPos(){
		return pos;
	}


	public Person setPos(int pos){
		this.pos = pos;
		return this;
	}


	public int getFlg_comm(){
		return this.flg_comm;
	}


	public Person setFlg_comm(int flg_comm){
		this.flg_comm = flg_comm;
		return this;
	}


	public int getFlg_comm_cur(){
		return flg_comm_cur;
	}


	public Person setFlg_comm_cur(int flg_comm_cur){
		this.flg_comm_cur = flg_comm_cur;
		return this;
	}


	public int getFlg_comm_last(){
		return flg_comm_last;
	}


	public Person setFlg_comm_last(int flg_comm_last){
		this.flg_comm_last = flg_comm_last;
		return this;
	}


	@Deprecated
	public boolean getFlg_ose(){
		return this.flg_ose;
	}


	@Deprecated
	public Person setFlg_ose(boolean flg_ose){
		this.flg_ose = flg_ose;
		return this;
	}


	@Deprecated
	public String getFlg_ose_lang(){
		return this.flg_ose_lang;
	}


	@Deprecated
	public Person setFlg_ose_lang(String flg_ose_lang){
		this.flg_ose_lang = flg_ose_lang;
		return this;
	}


	public boolean getFlg_fav(){
		return flg_fav;
	}


	public Person setFlg_fav(boolean flg_fav){
		this.flg_fav = flg_fav;
		return this;
	}


	public boolean getFlg_pinned(){
		return flg_pinned;
	}


	public Person setFlg_pinned(boolean flg_pinned){
		this.flg_pinned = flg_pinned;
		return this;
	}


	public boolean getFlg_quality(){
		return flg_quality;
	}


	public Person setFlg_quality(boolean flg_quality){
		this.flg_quality = flg_quality;
		return this;
	}


	/**
	 * Compares case-insensitively against three resource names and returns the matching display
	 * resource; any other name comes back unchanged. A null displayName throws
	 * NullPointerException at the first comparison.
	 */
	public static String getDisplayName(Context ctx, String displayName){
		String name;
		Resources res = ctx.getResources();

		if(displayName.equalsIgnoreCase(res.getString(R.string.DUMMY_CONTACT_NAME)))
			name = res.getString(R.string.DUMMY_CONTACT_DISPLAY_NAME);
		else if(displayName.equalsIgnoreCase(res.getString(R.string.OSE_CONTACT_NAME)))
			name = res.getString(R.string.OSE_CONTACT_DISPLAY_NAME);
		else if(displayName.equalsIgnoreCase(res.getString(R.string.MAIL_CONTACT_NAME)))
			name = res.getString(R.string.MAIL_CONTACT_DISPLAY_NAME);
		else name = displayName;

		return name;
	}


	public static class Type {
		public static final int OWNER               = 0;
		public static final int CONTACT             = 1;
		public static final int MAIL                = 2;
		public static final int SPEECHMAIL          = 3;
		public static final int HEADER_DICTANET     = 4;
		public static final int HEADER_SPEECHMAIL   = 5;
	}

	/**
	 * Bit values, so several rights combine in one int: MAIL | FTP is 6.
	 */
	public static class Right {
		public static final int NO_RIGHTS           = 0;
		public static final int MAIL                = 2;
		public static final int FTP                 = 4;
	}


	public Object getAsReceiver(){
		return null;
	}


	public boolean hasPendingInvite(){
		String[] pic86 = Params.getParamValue(this.pic, "@@86\\$");
		return (pic86[0].equals("found") && pic86[1].equals("2"));
	}


	/**
	 * True only when every bit of right is set in flg_comm. With flg_comm 6, right 4 gives true;
	 * with flg_comm 2, right 4 gives false. Passing NO_RIGHTS (0) always gives true, since x & 0
	 * == 0.
	 */
	public boolean hasComm(int right){
		return ((flg_comm & right) == right);
	}

	/**
	 * Same bit test as hasComm, but against flg_comm_cur instead of flg_comm.
	 */
	public boolean isCommActive(int right){
		return ((flg_comm_cur & right) == right);
	}


	/**
	 * A non-empty stored pass is returned as is. If pass is null or empty, override true
	 * substitutes the dummy person's pass and override false returns "". With override false the
	 * result is therefore never null.
	 */
	public String getGeneralEncPwd(boolean override){
		String pwd = this.getPass();
		if(pwd == null || pwd.isEmpty()) {
			if (override) pwd = PersonRepo.getDummyPerson().getPass();
			else pwd = "";
		}

		return pwd;
	}


	/**
	 * Adds rights without clearing any: flg_comm 2 granted 4 becomes 6, and granting 2 again
	 * leaves 6. Returns the new flg_comm value.
	 */
	public int contactGrant(int right) {
		this.flg_comm = (this.flg_comm | right);
		return this.flg_comm;
	}


	/**
	 * Joins all fields except id with " :: " in declaration order.
	 */
	public String debug(){
		return (name + " :: " + mail + " :: " + pass + " :: " + pid + " :: " + pic + " :: " + type + " :: " + pos
				+ " :: " + flg_comm + " :: " + flg_comm_cur + " :: " + flg_comm_last + " :: " + flg_ose + " :: " + flg_ose_lang + " :: " + flg_fav + " :: " + flg_pinned + " :: " + flg_quality);
	}
}
