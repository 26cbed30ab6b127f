package com.renratro.android.obfuscated;

/**
 * Node whose owner is null until setOwner is called.
 */
public abstract class OwnedNode extends HttpRequest2
{
    /** the owner of this node */
    public NodeOwner owner;

    public OwnedNode(String name)
    {
        super(name);
    }

    public void setOwner(NodeOwner owner)
    {
        this.owner = owner;
    }

    public NodeOwner getOwner()
    {
        return owner;
    }

}
