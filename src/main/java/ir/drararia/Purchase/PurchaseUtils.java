/*
 * Holds billing constants and helpers for three in-app billing helper packages (util.google,
 * util.myket, util.charkhoone), plus a fourth SKU list named bazaar. Given an Inventory already
 * filled by its own store's helper, each Consuming method gathers the owned purchases of that
 * store's SKUs and sends them to consumeAsync as one batch. The batch uses a shared static
 * listener that shows a Toast. Each GetAmount method turns the same SKU list into a flat array of
 * price pairs, normalised by getDigit. All fields are static finals or listeners, so nothing here
 * changes after class load.
 */
package ir.drararia.Purchase;

import android.widget.Toast;

import ir.drararia.SmartQuran2.G;
import ir.drararia.SmartQuran2.libs.Utills;

import java.util.ArrayList;
import java.util.List;

import util.google.IabHelper;
import util.google.IabResult;
import util.google.Inventory;
import util.google.Purchase;
import util.google.SkuDetails;

public class PurchaseUtils {
    public static final int RC_REQUEST_LOGIN = 100072;
    //bazaar
    //Google
    //myket
    //charkhoone
    public static final String[] BAZAAR_SKUS = new String[]{"SmartQuran","Discount","Reagent"},
            PLAY_SKUS = new String[]{"smart_quran_play","discount","reagent"},
            MYKET_SKUS = new String[]{"SmartQuranMyket","Discount","Reagent"},
            CHARKHOONE_SKUS = new String[]{"SmartQuranPremium","SmartQuranPremium","SmartQuranPremium"};

    /**
     * CONSUME_CODE, Base64EncodedPublicKey, payload and RC_REQUEST each hold ten entries. The
     * first four slots of the code, key and payload arrays are empty strings, while RC_REQUEST
     * gives those same slots the values 1 to 4.
     */
    public static final String[] CONSUME_CODE = new String[]{
            "", "", "", "",
            "110010000" ,"110010001",
            "0" ,"110010010" , "110010011" , "110010100"
    };

    public static final String[] Base64EncodedPublicKey = new String[]{
            "","","","",
            "MIHNMA0GCSqGSIb3DQEBAQUAA4G7ADCBtwKBrwDry274oDNAVeXO1jWMQuhgOnJtLuqaIwFuEP/HHnxE49jRGguYZC4n5YN9hVBAl9ZopDm+GSs25Vy2DTjHn0OwkjulRSo5M/eYoE7GpRq4Q5relf7mg5svQr0EbGxBnm7FJcBOP+GAE9/LCgOEEIE9BQ+cgqvngbYZo5LjTlUTb3pZOLjhK35wgbTfGr/ifkNtKKsgXli3GWD2kboA9o1300gk/yUPvcYA8mjO2IECAwEAAQ==" ,
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAzXh3V2KRy0ngMkiJeXsaQkfIiEKw6TAVtvyGBnhF7RH1VRcGHfSYLsUpDvUOZ34loV6ci3LsyofNgPBRVkZe/kzfiTaRBqOYzoUr2QXfLt4+KSxkgRNYK1a7U3TQf4pktSe0QUxHtm1zBKpdyopFPqWK3KpNjD4kwbeRe5P2pU3n9HzLe5Mrv8R89bapdeHUzkuSWBPCJGd38W6rCsKa25E2jbz+4QQLujH/1Bt61anWeN0b0sunY0wyJe34gHX0Y8dxKOr/s9JCFc7qmVVgLO9CLwUZXZXGlDSt23ODHhOzeD+M1rZc4lO8cS5REfZGbK7WI9DRCkSRro7cc25IxwIDAQAB",
            "",
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCI/7xsn1WsuCXH8dZUNSwRLVgF/dXUX570f0mQ5sGaqBYTgEjw1DrGIh4A899gE7bR4XWldC0ByxlKRUXKmeQET/S8FOb9JEFDN6TEMgZJ52tl3taOyOMLcdSoqqMotV2n7BGoPuOr8kkJmd+LlKixLTFBsg0KCImvLSOpB7ykcQIDAQAB",
            "MIGeMA0GCSqGSIb3DQEBAQUAA4GMADCBiAKBgIm7AqKMDfLeREVmHHNRZsQCxGv3QceYJ7bUJLY7XzT3dxAJIabj9/2kG0/O5X+bsis9HKcmts5xwBQZy9fvSXmjIdfc38i0Wn8AX+mUqJkBwjk46rxzu6GTOjzy8qXmZca9+F1Z1WMc6WiOe9xQT2X28tYsCssQSA32g4mQG+FNAgMBAAE=",
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCbrGLA1Qeniv+uQbPWZxyGI+M8tZkEWHsUsmd42/YozdORcWP4iII0I7miSaoghsnjtdfgaUXe5gaJuOQzLnDBbOp+YShqbG0PxenZIFvFaL7/YRYE/DcUEK0knLwsCjV8uHlg8OX8rvk3WsfTDGhiQIDM1Fq6AOPidncYlurbcwIDAQAB"

    };

    public static final String[] payload = new String[]{
            "", "", "", "",
            "ahsjahsdjnsxznxbsjdjlsadjksahd", "ahsjahsdjnsxznxbsjdjlsadjksahd",
            "", "ahsjahsdjnsxznxbsjdjlsadjksahd",
            "ahsjahsdjnsxznxbsjdjlsadjksahd", "ahsjahsdjnsxznxbsjdjlsadjksahd"
    };

    public static final int[] RC_REQUEST = {
            1 , 2 , 3 , 4 ,
            10004 ,10005,
            5 ,10007,
            10008 ,10009
    };

    /**
     * Ignores both the purchase and result lists, so the Toast appears whether or not each consume
     * succeeded; the myket and charkhoone listeners below follow the same pattern.
     */
    private static IabHelper.OnConsumeMultiFinishedListener GmConsumeMultiFinishedListener
            = new IabHelper.OnConsumeMultiFinishedListener() {
        @Override
        public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
            Toast.makeText(G.context,"مصرف شد",Toast.LENGTH_LONG).show();
        }
    };

    private static util.myket.IabHelper.OnConsumeMultiFinishedListener MmConsumeMultiFinishedListener
            = new util.myket.IabHelper.OnConsumeMultiFinishedListener() {
        @Override
        public void onConsumeMultiFinished(List<util.myket.Purchase> purchases, List<util.myket.IabResult> results) {
            Toast.makeText(G.context,"مصرف شد",Toast.LENGTH_LONG).show();
        }
    };

    private static util.charkhoone.IabHelper.OnConsumeMultiFinishedListener CmConsumeMultiFinishedListener
            = new util.charkhoone.IabHelper.OnConsumeMultiFinishedListener() {
        @Override
        public void onConsumeMultiFinished(List<util.charkhoone.Purchase> purchases, List<util.charkhoone.IabResult> results) {
            Toast.makeText(G.context,"مصرف شد",Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Looks up each Play SKU in the inventory and keeps only those with a purchase, since a null
     * purchase means that SKU is not owned. The owned ones are consumed in one batched call.
     */
    public static void gConsuming(IabHelper mHelper, Inventory inventory) {
        List<Purchase> purchaseList = new ArrayList<>();
        for (String sku: PLAY_SKUS){
            Purchase p = inventory.getPurchase(sku);
            if(p != null) purchaseList.add(p);
        }
        // An empty list skips consumeAsync entirely, so no listener runs and no Toast is shown
        // when nothing is owned.
        if(!purchaseList.isEmpty())
            mHelper.consumeAsync(purchaseList,GmConsumeMultiFinishedListener);
    }

    public static void mConsuming(util.myket.IabHelper mHelper, util.myket.Inventory inventory) {
        List<util.myket.Purchase> purchaseList = new ArrayList<>();
        for (String sku: MYKET_SKUS){
            util.myket.Purchase p = inventory.getPurchase(sku);
            if(p != null) purchaseList.add(p);
        }
        if(!purchaseList.isEmpty())
            mHelper.consumeAsync(purchaseList,MmConsumeMultiFinishedListener);
    }

    public static void cConsuming(util.charkhoone.IabHelper mHelper, util.charkhoone.Inventory inventory) {
        List<util.charkhoone.Purchase> purchaseList = new ArrayList<>();
        // CHARKHOONE_SKUS repeats one id three times, so one owned purchase ends up in the list
        // three times.
        for (String sku: CHARKHOONE_SKUS){
            util.charkhoone.Purchase p = inventory.getPurchase(sku);
            if(p != null) purchaseList.add(p);
        }
        if(!purchaseList.isEmpty())
            mHelper.consumeAsync(purchaseList,CmConsumeMultiFinishedListener);
    }

    /**
     * Adds two entries per SKU, the display price and then getDigit's digits-only form, so three
     * SKUs give six strings in SKU order. For example, if the first SKU has price P and the second
     * has no details, the second pair copies entry 0 (P) and re-normalises entry 1, giving P, d,
     * P, d.
     */
    public static String[] gGetAmount(Inventory inventory) {
        List<String> stringList = new ArrayList<>();
        for (String sku: PLAY_SKUS){
            SkuDetails skuDetails = inventory.getSkuDetails(sku);
            if(skuDetails != null) {
                String price = skuDetails.getPrice();
                stringList.add(price);
                stringList.add(getDigit(price));
            }else if(stringList.size() > 0) {
                stringList.add(stringList.get(0));
                stringList.add(getDigit(stringList.get(1)));
            }
            else {
                stringList.add("رایگان");
                stringList.add(getDigit("0"));
            }
        }
        return stringList.toArray(new String[0]);
    }

    /**
     * Unlike the Play and charkhoone versions, a missing SKU gets the fixed pair "-" and "0"
     * instead of a copy of the first price, so each pair depends only on its own SKU.
     */
    public static String[] mGetAmount(util.myket.Inventory inventory) {
        List<String> stringList = new ArrayList<>();
        for (String sku: MYKET_SKUS){
            util.myket.SkuDetails skuDetails = inventory.getSkuDetails(sku);
            if(skuDetails != null) {
                String price = skuDetails.getPrice();
                stringList.add(price);
                stringList.add(getDigit(price));
            }
            else {
                stringList.add("-");
                stringList.add("0");
            }
        }
        return stringList.toArray(new String[0]);
    }

    /**
     * Uses the same pairing and fallback as gGetAmount. Because all three ids are equal, the three
     * pairs come out identical: either the found price each time or the fixed fallback each time.
     */
    public static String[] cGetAmount(util.charkhoone.Inventory inventory) {
        List<String> stringList = new ArrayList<>();
        for (String sku: CHARKHOONE_SKUS){
            util.charkhoone.SkuDetails skuDetails = inventory.getSkuDetails(sku);
            if(skuDetails != null) {
                String price = skuDetails.getPrice();
                stringList.add(price);
                stringList.add(getDigit(price));
            } else if(stringList.size() > 0) {
                stringList.add(stringList.get(0));
                stringList.add(getDigit(stringList.get(1)));
            } else {
                stringList.add("رایگان");
                stringList.add(getDigit("0"));
            }
        }
        return stringList.toArray(new String[0]);
    }

    /**
     * Passes the price through Utills.CTE, then removes spaces, currency words, commas and the
     * Arabic thousands separator, and maps two words to "0". The result is a plain numeric string
     * as long as the price holds no other text.
     */
    private static String getDigit(String price) {
        return Utills.CTE(price).replace(" ","")
                .replace("ریال","").replace("ریال","")
                .replace("تومان","").replace("صفر","0")
                .replace("رایگان","0").replace(",","")
                .replace("٬","");
    }
}
