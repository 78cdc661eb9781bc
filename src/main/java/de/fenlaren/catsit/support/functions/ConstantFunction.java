package de.fenlaren.catsit.support.functions;

/**
 * Implements a constant function. Found under the {@link Function} interface so it can be assigned to the first derivation of a basic function.
 */
public class ConstantFunction implements Function {
    
    /**
     * f returns this value for every x.
     */
    private double returnValue;

    /**
     * Create a new constant function with the default value of "1".
     */
    public ConstantFunction(){
    	
    	// Default constant is 1.
    	this.returnValue = 1;
    	
    }
    
    /**
     * Create a new constant fucntion with the given constant value.
     * 
     * @param returnValue the function will always return this value
     */
    public ConstantFunction(double returnValue) {
    	
    	this.returnValue = returnValue;
    	
    }


    public double getReturnValue() {
		return returnValue;
	}
    
	@Override
	public double f(double x) {
		
		return returnValue;
		
	}

	@Override
    public double f_FirstDerivation(double x) {
        
        // A constant has slope zero everywhere.
        return 0;
       
    }
    
    
	
	@Override
    public String toString() {
        return "ConstantFunction [returnValue=" + returnValue + "]";
    }
	
	@Override
	public boolean equals(Object obj) {
		if(obj == null ) return false;
        if(this == obj) return true;
        if(getClass() != obj.getClass()) return false;
      
        // Two constant functions are equal when they hold the same value.
        return this.returnValue == ((ConstantFunction) obj).returnValue;	
		}

	@Override
	public int hashCode() {
		  int result = 17;
	        long temp = Double.doubleToLongBits(returnValue);
	        result = 37 * result + (int) (temp ^ (temp >>> 32));
 
	        return result;
	    }
        
}
