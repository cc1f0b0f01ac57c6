/*
 * Extends the list fragment contract with a batch insert that also takes a map.
 */
package com.bellebex.ultimatefram.ui;

import java.util.List;
import java.util.Map;

public interface HeaderListFragImp extends ListFragImp {

    void insertAllData(List datum, Map map,boolean isRefresh);

}
