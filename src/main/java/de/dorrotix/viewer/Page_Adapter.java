/*
 * Supplies the pager's pages from a list of Dummy_Item. It keeps only items whose path lies under
 * the parent of the external cache directory and whose extension, once one wrapper suffix is
 * stripped, is a viewable type. getItem picks the fragment from the item's path, first converting
 * RTF items into a file the viewers can open. getItemPosition drops Blank_Fragment pages whose
 * item has since gained a decrypted path, so the pager rebuilds them through getItem.
 */
package de.dorrotix.viewer;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import de.dorrotix.viewer.beans.Dummy_Item;
import de.dorrotix.viewer.pages.Blank_Fragment;
import de.dorrotix.viewer.pages.PDFTronFragment;
import de.dorrotix.viewer.pages.Pic_Text_Fragment;
import de.dorrotix.viewer.utils.Ext_Utils;
import de.dorrotix.viewer.utils.SimpleRTFConverter;

import java.io.File;
import java.util.ArrayList;

public class Page_Adapter extends FragmentStatePagerAdapter {
	
	protected ArrayList<Dummy_Item> pagerData = new ArrayList<Dummy_Item>();	
	FragmentManager _fragmentManager;
	Context _ctx;

	
	public Page_Adapter(FragmentManager fm, ArrayList<Dummy_Item> actualList, Context ctx) {		
		super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);											
		_fragmentManager = fm;
		_ctx = ctx;
		// pagerData is a filtered copy, so its indexes can differ from those of actualList;
		// getItemPosition_in_Act_List maps an item to its index here.
		pagerData = filterInputData(actualList);
	}
	
	
	private ArrayList<Dummy_Item> filterInputData(ArrayList<Dummy_Item> actualList) {
		
		ArrayList<Dummy_Item> retList = new ArrayList<Dummy_Item>();
		
		for (Dummy_Item item : actualList) {
			
			// remove entries of non-valid extensions 
			String itemPath = item.getFilePath();
			// The cache directory path with its own name removed. For example, ".../pkg/cache"
			// with name "cache" gives ".../pkg/". This is recomputed for each item.
			String temp_viewer_Pfad = _ctx.getExternalCacheDir().getAbsolutePath().replace(_ctx.getExternalCacheDir().getName(), ""); 
			
			// only cache entries valid
			if (!itemPath.startsWith(temp_viewer_Pfad))
				continue;
			// Only the first matching wrapper suffix is stripped, and replace removes every
			// occurrence of it. The item's stored path is not changed; the stripped path is used
			// only for the type checks below.
			if (Ext_Utils.isEnc(itemPath)) 
				itemPath = itemPath.replace(".enc", "");
			else if (Ext_Utils.isCip(itemPath)) 
				itemPath = itemPath.replace(".cip", "");
			else if (Ext_Utils.isDec(itemPath)) 
				itemPath = itemPath.replace(".dec", "");
			else if (Ext_Utils.isRmc(itemPath))
				itemPath = itemPath.replace(".rmc", "");
			
			// Items that match none of these types are dropped from the pager.
			if (Ext_Utils.isHtml(itemPath) ||
				Ext_Utils.isPic(itemPath) ||				
				Ext_Utils.isPDF(itemPath) || //PDF
				Ext_Utils.isRTF(itemPath) ||  //RTF
				Ext_Utils.isText(itemPath) || //TEXT
				Ext_Utils.isGoData(itemPath) //GoData
				)		
				retList.add(item);

		}
		
		return retList;
	}


    @Override
	public Fragment getItem(int position) {
		/* is called by the ViewPager to add the right fragment for the position */
		
		Dummy_Item item = pagerData.get(position);
		
		// A skipped item shows the next position's fragment instead, unless it is the last item;
		// consecutive skips recurse further.
		if(item._skip && position + 1 < pagerData.size())
			return getItem(position+1);
		
		String itemPath = item.getFilePath();
		// When a decrypted path exists, the page type comes from it with ".dec" removed.
		if(item.getDecPath() != null) 
			itemPath = item.getDecPath().replace(".dec", "");
		
		// For RTF the item is modified in place. Its path becomes the decrypted path without
		// ".dec", and the converter is tried on it. If that fails, an existing ".htm" file beside
		// the decrypted path is used, then one beside the file path. If none of these exists, the
		// path is left as it was.
		if (Ext_Utils.isRTF(itemPath)) {
			
			if(item.getDecPath() != null) 
				item.setFilePath(item.getDecPath().replace(".dec", ""));
			
			File rtfFile = SimpleRTFConverter.convert(item);
			
			if(rtfFile != null)					
				item.setFilePath(rtfFile.getAbsolutePath());
			else if(item.getDecPath() != null && new File(item.getDecPath().replace(".rtf", ".htm")).exists())
				item.setFilePath(new File(item.getDecPath().replace(".rtf", ".htm")).getAbsolutePath());
			else if(new File(item.getFilePath().replace(".rtf", ".htm")).exists())
				item.setFilePath(new File(item.getFilePath().replace(".rtf", ".htm")).getAbsolutePath());
				
				
			
			itemPath = item.getFilePath();
		}
		
        // Any type not listed here, including an RTF whose conversion found nothing, gets a
        // Blank_Fragment.
        if (Ext_Utils.isPic(itemPath) || Ext_Utils.isHtml(itemPath) || Ext_Utils.isGoData(itemPath) || Ext_Utils.isText(itemPath)) {
			return Pic_Text_Fragment.newInstance(item, false, false);
		} else if (Ext_Utils.isPDF(itemPath)) {//PDF
			return PDFTronFragment.newInstance(item, 1, false);
		}
		return Blank_Fragment.newInstance(item);
	}

    @Override
	public int getItemPosition(Object object){		
    	
    	// Removing the fragment and returning POSITION_NONE makes notifyDataSetChanged call
    	// getItem again, which can now find a viewer for the decrypted file.
    	if(object instanceof Blank_Fragment) {
    		Blank_Fragment frag = (Blank_Fragment) object;
    		Dummy_Item item = frag.getDocItem();    		
    		if( item != null && item.getDecPath() != null) {
    		
	    		_fragmentManager.beginTransaction().remove(frag).commit();
	    		return PagerAdapter.POSITION_NONE;
    		}
    	}

    	return PagerAdapter.POSITION_UNCHANGED;		
	}


	/**
	 * Puts item into pagerData at the given index, replacing the entry that was there.
	 */
	private void markAsNotModifed(int position, Dummy_Item item) {
		pagerData.set(position, item);		
	}


	@Override
	public int getCount() {				
		return pagerData.size();
	}

	
	/**
	 * Linear search using equals. Returns the first matching index, or -1 when nothing matches or
	 * pagerData is null.
	 */
	public int getItemPosition_in_Act_List(Dummy_Item item){
        int list_position = -1;
		if(pagerData != null){
            int size = pagerData.size();
			for (int i = 0; i < size; i++) {
				if(pagerData.get(i).equals(item)){
					list_position = i;
					break;
				}
			}
		}
		return list_position;
	}	
	
}
