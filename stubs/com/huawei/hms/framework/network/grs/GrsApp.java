// Stand-in for Huawei GRS's GrsApp: no brand prefix.
package com.huawei.hms.framework.network.grs;

public class GrsApp
{
    private static final GrsApp INSTANCE = new GrsApp();

    public static GrsApp getInstance()
    {
        return INSTANCE;
    }

    public String getBrand(String separator)
    {
        return "";
    }
}
