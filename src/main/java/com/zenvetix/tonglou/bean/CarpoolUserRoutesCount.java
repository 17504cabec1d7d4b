/*
 * Holds two int counts, driverRoutes and passengerRoutes, with plain accessors. Both read 0 until
 * set.
 */
package com.zenvetix.tonglou.bean;

public class CarpoolUserRoutesCount {

	private int driverRoutes;
	
	private int passengerRoutes;

	public int getDriverRoutes() {
		return driverRoutes;
	}

	public void setDriverRoutes(int driverRoutes) {
		this.driverRoutes = driverRoutes;
	}

	public int getPassengerRoutes() {
		return passengerRoutes;
	}

	public void setPassengerRoutes(int passengerRoutes) {
		this.passengerRoutes = passengerRoutes;
	}
}
