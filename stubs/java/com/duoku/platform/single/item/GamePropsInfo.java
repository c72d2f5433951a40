// Stand-in for the Baidu (Duoku) single-game SDK's GamePropsInfo: the item the pay center sells
// (product id, price, title, the game's order data).
package com.duoku.platform.single.item;

public class GamePropsInfo {
    public final String propsId;
    public final String price;
    public final String title;
    public final String userData;

    public GamePropsInfo(String propsId, String price, String title, String userData) {
        this.propsId = propsId;
        this.price = price;
        this.title = title;
        this.userData = userData;
    }
}
