/*
 * Holds a fixed list of menu entries built once when the class loads, with both entries sharing
 * one icon resource; callers get a read-only view of it or look an entry up by name.
 */
package com.cyrovik.demo;

import com.cyrovik.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Menu {

    private static final List<MenuInfo> menuInfos = new ArrayList<>();

    static {
        addMenuInfo("Home", R.mipmap.button_money, "Home");
        addMenuInfo("Live", R.mipmap.button_money, "Live Report");
    }

    public static List<Menu.MenuInfo> getMenuInfoList() {
            return Collections.unmodifiableList(menuInfos);
    }

    /**
     * Linear search on name; returns the first match, or null for an unknown name.
     */
    public static Menu.MenuInfo getMenuInfoByName(String name) {
        for (Menu.MenuInfo menuInfo : menuInfos) {
            if (menuInfo.name.equals(name)) {
                return menuInfo;
            }
        }

        return null;
    }

    /**
     * menuIcon is a resource id.
     */
    private static void addMenuInfo(String name, int menuIcon, String menuTitle) {
        Menu.MenuInfo menuInfo = new Menu.MenuInfo(name, menuIcon, menuTitle);
        menuInfos.add(menuInfo);
    }

    /**
     * Plain holder; the no-argument constructor leaves name and menuTitle null and menuIcon 0.
     */
    public static class MenuInfo {
        public String name;
        public int menuIcon;
        public String menuTitle;


        public MenuInfo() {

        }

        public MenuInfo(String name, int menuIcon,String menuTitle) {
            this.name = name;
            this.menuIcon = menuIcon;
            this.menuTitle = menuTitle;
        }
    }
}
