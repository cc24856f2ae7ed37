/*
 * Mutable holder for two float coin amounts, alumnusCoin and addcoin. Both are zeroed by the
 * constructor and change only through the setters.
 */
package com.nd.weibo.buss.type;

public class SignResultInfo implements BaseType
{
    private float alumnusCoin;
    
    private float addcoin;
    
    public SignResultInfo()
    {
        super();
        alumnusCoin = 0;
        addcoin = 0;
    }

    public float getAlumnusCoin()
    {
        return alumnusCoin;
    }

    public void setAlumnusCoin(float alumnusCoin)
    {
        this.alumnusCoin = alumnusCoin;
    }

    public float getAddcoin()
    {
        return addcoin;
    }

    public void setAddcoin(float addcoin)
    {
        this.addcoin = addcoin;
    }
}
