package com.brabebex.digikab.meter.android;

import com.brabebex.digikab.meter.android.tariff.BaseTariff;
import com.brabebex.digikab.meter.android.util.AppSettings;
import com.brabebex.digikab.meter.android.util.AppUtils;

/**
 * Computes fares from a tariff. With no tariff set, every fare is 0.0.
 */
public class FareCalculator {

	private BaseTariff tariff = null;

	public FareCalculator() { }
	
	public FareCalculator(BaseTariff tariff) {
		this.tariff = tariff;
	}
	
	
	public BaseTariff getTariff() {
		return tariff;
	}
	

	public void setTariff(BaseTariff tariff) {
		this.tariff = tariff;
	}
	

	/**
	 * Adds the base fare, the distance beyond the base distance times the rate, and the
	 * excess-minute charge. The result is rounded by the synced rounding mode and is never below
	 * the base fare.
	 */
	public Double calculateFare(Double distance, Double seconds) {
		
		Double fare = 0.0;
		
		if(tariff!=null) {
			
			// calculate distance fare
			Double travelledKms = distance-tariff.getBaseDistance();
			fare = tariff.getBaseFare()+(travelledKms*tariff.getDistanceRate());
			
			// calculate excess charge
			Double excessCharge = 0.0;
			if(seconds!=null) {
				// Elapsed seconds are rounded up to whole minutes. For example, 150 s is 2.5,
				// which becomes 3 minutes.
				Double time = seconds/60;
				time = Math.ceil(time);
				excessCharge = calculateExcessCharge(time);
			}
			
			// the total fare
			fare = fare+excessCharge;
			
			// "round_up" rounds to the next whole unit. For example, 12.37 becomes 13.
			if(AppSettings.roundOff!=null && AppSettings.roundOff.equals("round_up")){
				fare = Math.ceil(fare);
			}else if(AppSettings.roundOff!=null && AppSettings.roundOff.equals("round_quarter")){
				// "round_quarter" rounds up to the next quarter. For example, 12.37 times 4 is
				// 49.48, the ceiling is 50, and 50 / 4 is 12.50.
				fare=AppUtils.roundTo(fare, 2);
				fare = fare * 4;
				fare=Math.ceil(fare);
				fare=fare/4;
			}else{
				fare=AppUtils.roundTo(fare, 2);
			}
			
			// Applied after rounding, so the base fare is the floor of any result.
			fare = Math.max(tariff.getBaseFare(), fare);
		}
		
		return fare;
	}

	/**
	 * Calculates and returns the distance fare from the distance given.
	 * Uses the tariff set previously.
	 * @param distance Distance to calculate fare for
	 * @return The fare that is calculated
	 */
	public Double calculateDistanceFare(Double distance) {
		Double fare = 0.0;
		if (getTariff() != null) {
			fare = (distance * getTariff().getDistanceRate());
		}
		return fare;
	}
	

	/**
	 * Only called from calculateFare when a tariff is set. For example, 5 minutes with 2 free
	 * minutes bills 3 excess minutes.
	 */
	Double calculateExcessCharge(Double time) {
		
		// calculate we have excess time
		if(  time > tariff.getFreeMinutes() ) {
			Double excessTime = ( time - tariff.getFreeMinutes() );
			return excessTime*tariff.getExcessMinuteRate();
		}
		
		// no excess charge
		return 0.0;
	}
	
	public double getTimeRatio() {
		return tariff.getMinuteRate() / tariff.getDistanceRate();
	}

}
