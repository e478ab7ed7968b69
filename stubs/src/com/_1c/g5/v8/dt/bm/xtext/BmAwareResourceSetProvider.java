package com._1c.g5.v8.dt.bm.xtext;

/**
 * Stand-in for the host IDE: a service the plug-in binds; its members come with the jobs that call them.
 */
public class BmAwareResourceSetProvider
{
}
