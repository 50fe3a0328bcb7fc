/*
 * Draws weighted random indexes. countProbability picks one of six slots whose weights add up to
 * 1000, and countProbability2 picks one of two slots weighted 15 and 85 out of 100. test logs the
 * tally of 100 draws from countProbability2.
 */
package com.vellalia.sdk.core.utils;

import android.util.Log;

import java.util.Random;

public class ProbabilityUtil {

    private static final String[] arrayHouseWork = {
        "扫地", "洗衣服", "休息", "做饭", "洗碗", "休息"
    };
    private static final int[] arrayProbability = {
        10, 10, 480, 10, 10, 480
    };

    public static int countProbability() {
        Random random = new Random();
        // nextInt(1000) gives 0 to 999, so nRandom runs from 1 to 1000. The cumulative bounds
        // checked below are 10, 20, 500, 510, 520 and 1000; for example, nRandom 250 is above 20
        // but not above 500, so it gives index 2.
        int nRandom = Math.abs(random.nextInt(1000))+1;
        int nRandomToProbability = 0;
        if (nRandom <= arrayProbability[0]) {
            nRandomToProbability = 0;
        }else if(nRandom <= arrayProbability[0] + arrayProbability[1]){
            nRandomToProbability = 1;
        }else if(nRandom <= arrayProbability[0] + arrayProbability[1] + arrayProbability[2]){
            nRandomToProbability = 2;
        }else if(nRandom <= arrayProbability[0] + arrayProbability[1] + arrayProbability[2]
            + arrayProbability[3]){
            nRandomToProbability = 3;
        }else if(nRandom <= arrayProbability[0] + arrayProbability[1] + arrayProbability[2]
            + arrayProbability[3] + arrayProbability[4]){
            nRandomToProbability = 4;
        }else{
            nRandomToProbability = 5;
        }
        // Logs the slot as a 1-based number followed by the roll, for example "3-250".
        Log.v("system.out", (nRandomToProbability+1) + "-" + nRandom);
        return nRandomToProbability;
    }

    private static final int[] arrayProbability2 = {
        15,85
    };

    public static int countProbability2() {
        Random random = new Random();
        int nRandom = Math.abs(random.nextInt(100))+1;
        // nRandom runs from 1 to 100, so 1 to 15 (15%) returns 0 and 16 to 100 returns 1.
        if (nRandom <= arrayProbability2[0]) {
            return 0;
        }
        return 1;
    }

    public static void test(){
        int[] arrayCount = {0,0};
        for(int i=0;i<100;i++){
            int nValue = countProbability2();
            switch (nValue){
                case 0:
                    arrayCount[0] = arrayCount[0]+1;
                    break;
                case 1:
                    arrayCount[1] = arrayCount[1]+1;
                    break;
            }
        }
        // Logs the count of 0 results and the count of 1 results, separated by a tab.
        Log.v("system.out", arrayCount[0] + "\t" + arrayCount[1]);
    }
}
