/*
 * Holds one option's name, count and enabled flag; each getter returns its field as stored and
 * each setter overwrites it with no range or null checks.
 */
package com.valsaren.j2me;

public class LabeledOption
{

	private String name;

	private int count;

	private boolean enabled;

	public LabeledOption(String name, int count, boolean enabled)
	{
		this.name = name;
		this.count = count;
		this.enabled = enabled;
	}

	public int getCount()
	{
		return count;
	}

	public String getName()
	{
		return name;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setCount(int v)
	{
		count = v;
	}

	public void setName(String v)
	{
		name = v;
	}

	public void setEnabled(boolean v)
	{
		enabled = v;
	}
}
