/*
 * Holds session state with no checks: a state code, the account name, the server list as a
 * RoomInfo array, the selected server index and a logged-in flag, each with a getter and a setter.
 */
package com.valsaren.j2me;

public class SessionData{
  private int state;
  private String accountName;
  private RoomInfo[] servers;
  private int serverIndex;
  private boolean loggedIn;

  public void setState(int state){
    this.state=state;
  }

  public int getState(){
    return state;
  }

  public void setAccountName(String accountName){
    this.accountName=accountName;
  }

  /**
   * Stores the array reference as given.
   */
  public void setServers(RoomInfo[] servers){
    this.servers=servers;
  }

  public void setServerIndex(int serverIndex){
    this.serverIndex=serverIndex;
  }

  public void setLoggedIn(boolean loggedIn){
    this.loggedIn=loggedIn;
  }

  public String getAccountName(){
    return accountName;
  }

  public RoomInfo[] getServers(){
    return servers;
  }

  public int getServerIndex(){
    return serverIndex;
  }

  public boolean isLoggedIn(){
    return loggedIn;
  }
}
