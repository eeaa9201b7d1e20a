/*
 * Holds an ordered list of sub-sequences of image parameters, each with a repetition count, plus
 * an optional base status entry that is always emitted first. getEffectiveSequenceList flattens
 * everything into one collection with repetitions expanded, while getSequenceListWithRepetition
 * keeps blocks with their counts and merges them into a single block when no count exceeds one.
 * size counts expanded entries of the sub-sequences only, not the base status entry.
 */
package controller.postAcquisition.mda;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.summary.ImageType;
import basicElement.mda.summary.SimpleImageParameters;

import com.galrolia.api.Status;
import com.galrolia.utils.collection.CollectionOfCollections;
import com.galrolia.utils.collection.RepeatCollection;
import com.galrolia.utils.collection.WrappedCollection;
import com.galrolia.utils.lang.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.BiFunction;

public class ImageParameterSequence {
	
	/**
	 * One block of parameters played repetition times; the optional generator gives each repeated
	 * copy its own index.
	 */
	public static class ImageParameterSubSequence{
		private final Collection<SimpleImageParameters> imageParamList;
		private final int repetition;
		private BiFunction<SimpleImageParameters,Integer,ImageIndex> indexGenerator;
		
		
		public ImageParameterSubSequence(Collection<SimpleImageParameters> imageParamList, int repetition,BiFunction<SimpleImageParameters,Integer,ImageIndex> indexGenerator) {
			super();
			this.imageParamList = imageParamList;
			this.repetition = repetition;
			this.indexGenerator = indexGenerator;
		}


		public Collection<SimpleImageParameters> getEffectiveImageParam(){
			// A count of one returns the caller's collection itself, with no copies and no index
			// rewriting.
			if(repetition==1) return imageParamList;
			RepeatCollection<SimpleImageParameters> repeated = new RepeatCollection<>(imageParamList, repetition);
			// With a generator, each element is copied keeping its status, and the copy's index is
			// replaced by generator(original, repetitionIndex), so the source parameters are left
			// unchanged.
			if(indexGenerator!=null) {
				return new WrappedCollection<>(repeated.toIndexedCollection(),indexedElem->{
					SimpleImageParameters imgParam = indexedElem.elem;
					SimpleImageParameters copy = imgParam.copyAndKeepStatus();
					copy.getIndex().set(indexGenerator.apply(imgParam,indexedElem.repetitionIndex));
					return copy;
				});
			}
			return repeated;
		}
		
		
	}

	private final List<ImageParameterSubSequence> subSequences = new ArrayList<>();
	/**
	 * When set, both sequence getters prepend a NO_IMAGE entry carrying this status; it is never
	 * counted by size.
	 */
	private Status baseStatus;

	public ImageParameterSequence() {
	}
	
	public ImageParameterSequence(List<SimpleImageParameters> subSequences) {
		addImageParamList(subSequences);
	}
	
	/**
	 * Shares the other sequence's sub-sequence objects rather than copying them; its base status
	 * is not taken over.
	 */
	public void add(ImageParameterSequence imgParamSeq) {
		this.subSequences.addAll(imgParamSeq.subSequences);
	}
	
	public void addImageParamList( Collection<SimpleImageParameters> params ) {
		addImageParamList(params,1,null);
	}
	
	public void addImageParamListFirst( Collection<SimpleImageParameters> params ) {
		addImageParamListFirst(params,1,null);
	}
	
	public void addImageParamList( Collection<SimpleImageParameters> params,int repetition,BiFunction<SimpleImageParameters,Integer,ImageIndex> indexGenerator) {
		subSequences.add(new ImageParameterSubSequence(params, repetition, indexGenerator));
	}
	
	public void addImageParamListFirst( Collection<SimpleImageParameters> params,int repetition,BiFunction<SimpleImageParameters,Integer,ImageIndex> indexGenerator) {
		// Inserts before all existing sub-sequences; the base status entry still comes before it
		// in every output.
		subSequences.add(0, new ImageParameterSubSequence(params, repetition, indexGenerator));
	}
	
	public Collection<Collection<SimpleImageParameters>> getSequenceList() {
		return new WrappedCollection<>(getSequenceListWithRepetition(),Pair::getFirst);
	}
	
	/**Return a collection of pair <Sub-sequnece,repetition>*/
	public Collection<Pair<Collection<SimpleImageParameters>,Integer>> getSequenceListWithRepetition() {
		List<Pair<Collection<SimpleImageParameters>,Integer>> list = new ArrayList<>();
		boolean repetitionUsed=false;
		if(baseStatus!=null) {
			list.add(new Pair<>(Collections.singleton(new SimpleImageParameters(ImageType.NO_IMAGE,new ImageIndex(),0,baseStatus)),1));
			
		}
		
		for(ImageParameterSubSequence subSeq : subSequences) {
			// Tracks whether any block repeats; this decides between returning separate blocks and
			// one merged block.
			repetitionUsed|=subSeq.repetition>1;
			// The pairs hold the raw lists, so generated indices from getEffectiveImageParam are
			// not applied here.
			list.add(new Pair<>(subSeq.imageParamList,subSeq.repetition));
		}
		if(repetitionUsed) return list;
		// Example: counts [1,1] with a base status yield a single pair whose collection chains the
		// base entry and both lists, with count 1; counts [1,3] return the three pairs as built.
		return Collections.singleton(new Pair<>(new CollectionOfCollections<>(new WrappedCollection<>(list,Pair::getFirst)),1));
	}

	public List<ImageParameterSubSequence> getSubSequences() {
		return subSequences;
	}
	
	/**return the whole sequence as a list of collection*/
	public Collection<SimpleImageParameters> getEffectiveSequenceList() {
		List<Collection<SimpleImageParameters>> list = new ArrayList<>();
		if(baseStatus!=null) {
			list.add(Collections.singleton(new SimpleImageParameters(ImageType.NO_IMAGE,new ImageIndex(),0,baseStatus)));
			
		}
		for(ImageParameterSubSequence subSeq : subSequences) {
			list.add(subSeq.getEffectiveImageParam());
		}
		return new CollectionOfCollections<>(list);
	}
	
	public void setBaseStatus(Status baseStatus) {
		this.baseStatus=baseStatus;
	}
	public Status setBaseStatus() {
		return this.baseStatus;
	}
	
	/**
	 * Example: two parameters repeated 3 times plus four parameters once gives 2*3 + 4*1 = 10.
	 */
	public int size() {return subSequences.stream().mapToInt(p->p.repetition*p.imageParamList.size()).sum();}
	
}
