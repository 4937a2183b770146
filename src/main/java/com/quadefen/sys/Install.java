/*
 * Runs installFlow, prints its outcome, and on a negative (success) code copies the agent data
 * files.
 */
package com.quadefen.sys;

import com.quadefen.util.PrintUtil;

public class Install 
{
	public static void main( String[] args )
	{
		int type = WorkFlow.installFlow(args);
		if(type < 0){
			PrintUtil.printWhenSuccess(type);
			FileCreate.CreateFileContents();
		}else{
			PrintUtil.printWhenFailure(type);			
		}
		return ;
	}
}
