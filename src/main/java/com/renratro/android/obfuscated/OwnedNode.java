/*
 * Abstract HttpRequest subclass that keeps a settable RequestBody owner; the name goes straight to
 * the superclass constructor.
 */
package com.renratro.android.obfuscated;

public abstract class OwnedNode extends HttpRequest
{
    /** the owner of this node */
    public RequestBody owner;

    public OwnedNode(String name)
    {
        super(name);
    }

    public void setOwner(RequestBody owner)
    {
        this.owner = owner;
    }

    public RequestBody getOwner()
    {
        return owner;
    }

}
