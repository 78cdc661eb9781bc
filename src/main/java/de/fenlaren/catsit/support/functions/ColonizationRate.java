package de.fenlaren.catsit.support.functions;

/**
 * The colonization raten function (which itself only got the parameters "m" and "alpha" and needs a specially formed metasche growth function to work.
 *  
 * The colonization rate is connected to the primary tumor growth rate via c(t) = m * P(t)^alpha. The parameters m and alpha must be the same for
 * one metastasis model.
 */
public class ColonizationRate implements Function {
	
	/**
	 * m and alpha stay fixed for the object's lifetime; only the growth function can be replaced
	 * via setGrowthFunction.
	 */
	private double m;
	private double alpha;
	private PiecewiseGrowthFunction growthFunction;

	/**
	 * Create a new colonization rate object without a growth function. The growth fucntion has to be set via {@link #setGrowthFunction} before this funciton can be called (f() or f_FirstDerivation())
	 */
	public ColonizationRate(double m, double alpha) {
		
		this.m = m;
		this.alpha = alpha;
		this.growthFunction = null;
		
	}
	
	/**
	 * Used only by copy(), so the copy keeps the growth function that the public constructor would
	 * leave null.
	 */
	private ColonizationRate(double m, double alpha, PiecewiseGrowthFunction growthFunction) {
		this.m = m;
		this.alpha = alpha;
		this.growthFunction = growthFunction;
	}

	/**
	 * Getter for the parameter {@code m}.
	 * 
	 * @return the parameter
	 */
	public double getM() {
		return m;
	}
	
	/**
	 * Getter for the parameter {@code alpha}.
	 * 
	 * @return the parameter
	 */
	public double getAlpha() {
		return alpha;
	}
	
	@Override
	public double f(double x) {
		
		if (growthFunction == null) {
			throw new IllegalStateException("The growth function is 'null'. You have to set the growth function via setGrowthFunction() before you can call f().");
		}
		
		// c(t) = m * P(t)^alpha. For example, m = 2, P(t) = 9 and alpha = 0.5 give 2 * 3 = 6.
		return m * Math.pow(growthFunction.f(x), alpha);
	}

	@Override
	public double f_FirstDerivation(double x) {
		if (growthFunction == null) {
			throw new IllegalStateException("The growth function is 'null'. You have to set the growth function via setGrowthFunction() before you can call f_FirstDerivation().");
		}
		
		// Chain rule: c'(t) = m * alpha * P(t)^(alpha - 1) * P'(t).
		return growthFunction.f_FirstDerivation(x) * m * alpha * Math.pow(growthFunction.f(x), alpha - 1);
	}
	
	/**
	 * Just a convenient method to fill the missing information inside the colonization rate formula.
	 * 
	 * @param growthFunction the new growth function. Notice, that the growth function object will be used, so
	 * 						 if the growth function change outside this object, these changes will be changed inside this object too.
	 */
	public void setGrowthFunction(PiecewiseGrowthFunction growthFunction) {
		this.growthFunction = growthFunction;
	}

	public ColonizationRate copy() {
		
		// The copy refers to the same growth function object, so sections added to it later show
		// up in both rates.
		return new ColonizationRate(m, alpha, growthFunction);
	}

	@Override
	public String toString() {
        return "ColonisationRate [" + m + " * " + growthFunction + "^" + alpha + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 13 * 7;
		int result = 1;
		
		// The growth function is hashed because equals compares it too.
		result = prime* result + ((growthFunction == null) ? 0 : growthFunction.hashCode());
		long temp = Double.doubleToLongBits(m);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(alpha);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		
		return result;
		
	}

	@Override
	public boolean equals(Object obj) {
		
		if (obj == null )
			return false;
		
        if (this == obj)
            return true;
        
        if (getClass() != obj.getClass())
            return false;
        
        ColonizationRate pFunc = (ColonizationRate) obj;
        
        return ( alpha == pFunc.alpha &&
        		 m == pFunc.m &&
        		 (growthFunction == null ? pFunc.growthFunction == null : growthFunction.equals(pFunc.growthFunction)));
		
		
	}
	
	

}
