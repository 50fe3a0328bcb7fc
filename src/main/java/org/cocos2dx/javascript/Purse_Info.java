package org.cocos2dx.javascript;

/**
 * Plain holder of four string fields, reachable only from within this package.
 */
class Purse_Info
{
    String shangpingname;
    String productno;
    String iprice;
    String orderno;

    Purse_Info()
    {
        shangpingname = "";
        iprice = "";
        orderno = "";
    }
}
