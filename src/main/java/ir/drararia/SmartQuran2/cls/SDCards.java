/*
 * Collects the writable paths from StorageUtils.getStorageList into sdList and stores how many
 * there are in Count.
 */
package ir.drararia.SmartQuran2.cls;

import ir.drararia.SmartQuran2.libs.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SDCards {
    public int Count;
    public String[] sdID;
    public String[] sdList;

      public void loadList() {
          List<String> tmplist = new ArrayList<>();
          List<StorageUtils.StorageInfo> s = StorageUtils.getStorageList();
          int k = 0;
          for (int i = 0; i < s.size(); i++) {
            String p = s.get(i).path;
            // Paths that cannot be written are dropped, so Count can be smaller than the storage
            // list.
            if (new File(p).canWrite()) {
                tmplist.add(p);
                k++;
            }
        }
          // k always equals tmplist.size(), so Count matches sdList.length.
          Count = k;
          sdList = tmplist.toArray(new String[tmplist.size()]);
    }


}
