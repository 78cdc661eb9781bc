/*
 * Rebuilds growth functions, colonization rates and distributions with changed parameters. It
 * tests the runtime type of the argument through instanceof chains, reads the parameters through
 * getters and constructs a new object. Unsupported function types give null, while unsupported
 * distributions come back unchanged.
 */
package de.fenlaren.catsit.support.functions;

import de.fenlaren.catsit.base.distributions.Distribution;
import de.fenlaren.catsit.base.distributions.GaussianDistribution;
import de.fenlaren.catsit.base.distributions.UniformDistribution;

public class FunctionUtil {
	
	/**
	 * Return a copy of the the growth function with the new start size  as long as it is possible, if the function isnt supported, null will be returned
	 */
	public static Function copyGrowthFunctionWithNewStartSize(Function function, long startSize) {
		
		if (function instanceof ConstantFunction) {
			
			return new ConstantFunction(startSize);
			
		} else if (function instanceof LinearFunction) {
			
			LinearFunction linear = (LinearFunction) function;
			return new LinearFunction(linear.getM(), startSize);
			
		} else if (function instanceof ExponentialFunction) {
			
			ExponentialFunction expo = (ExponentialFunction) function;
			return new ExponentialFunction(startSize, expo.getB(), 0);
			
		} else if (function instanceof LogFunction) {
			
			LogFunction log = (LogFunction) function;
			// For a LogFunction the start size becomes the offset n, which its constructor rejects
			// when a is 0; with n set, f(0) equals n, e.g. a=2, n=4 gives 2*ln(e^2)=4.
			return new LogFunction(log.getA(), log.getB(), startSize);
			
		} else if (function instanceof PowerFunction) {
			
			PowerFunction pow = (PowerFunction) function;
			return new PowerFunction(pow.getA(), pow.getB(), startSize);
			
		} else if (function instanceof GompertzFunction) {
			
			GompertzFunction gom = (GompertzFunction) function;
			// The Gompertz constructor throws for a start size below 1, so startSize 0 fails here;
			// f(0) = b*(b/n)^-1 = n.
			return new GompertzFunction(gom.getA(), gom.getB(), startSize);
			
		} else {
			
			return null;
		}
		
	}

	public static Function convertToMinutes(Function function) {
		
		if (function instanceof ConstantFunction) {
			
			return function;
			
		} else if (function instanceof LinearFunction) {
			
			LinearFunction linear = (LinearFunction) function;
			return new LinearFunction(linear.getM() / 24 / 60, linear.getN());
			
		} else if (function instanceof ExponentialFunction) {
			
			ExponentialFunction expo = (ExponentialFunction) function;
			return new ExponentialFunction(expo.getA() , expo.getB() / 24 / 60, expo.getC());
			
		} else if (function instanceof LogFunction) {
			
			LogFunction log = (LogFunction) function;
			if (log.getN() != null) {
				// Dividing b by 24 and 60 (1440) keeps b*x unchanged when x is 1440 times larger;
				// a LogFunction without n yields null instead.
				return new LogFunction(log.getA(), log.getB() / 24 / 60, log.getN().longValue());
			} else {
				return null;
			}
			
		} else if (function instanceof PowerFunction) {
			
			PowerFunction pow = (PowerFunction) function;
			return new PowerFunction(pow.getA(), pow.getB() / 24 / 60, pow.getC());
			
		} else if (function instanceof GompertzFunction) {
			
			GompertzFunction gom = (GompertzFunction) function;
			// For Gompertz the rate sits in a, used as exp(-a*x), so a is scaled rather than b.
			return new GompertzFunction(gom.getA() / 24 / 60, gom.getB(), gom.getN());
			
		} else {
			
			return null;
		}
		
	}

	public static ColonizationRate convertToMinutes(ColonizationRate function) {
		
		if (function instanceof ColonizationRate) {
			
			// The new rate carries no growth function, so setGrowthFunction must be called before
			// f; a null argument fails the instanceof test and returns null.
			return new ColonizationRate(function.getM() / 24 /60, function.getAlpha());
			
		} else {
			
			return null;
		}
	}

	public static Distribution convertToMinutes(Distribution distribtion) {
		
		if (distribtion instanceof GaussianDistribution) {
			
			GaussianDistribution gauss = (GaussianDistribution) distribtion;
			// Distribution values are multiplied by 1440, the inverse of the rate division, e.g. a
			// mean of 2 becomes 2880.
			return new GaussianDistribution(gauss.getMean() * 24 * 60 , gauss.getStddev() * 24 * 60);
			
		} else if (distribtion instanceof UniformDistribution) {
			
			UniformDistribution uni = (UniformDistribution) distribtion;
			return new UniformDistribution(uni.getMin() * 24 * 60, uni.getMax() * 24 * 60);
			
		} else {
			
			return distribtion;
			
		}
		
	}

}
